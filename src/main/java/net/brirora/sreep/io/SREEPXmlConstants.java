/*
 * Holds the XML namespace and the element and attribute names for request documents and for
 * results and statistics. Implementing the interface lets classes use them without qualification.
 */
package net.brirora.sreep.io;

public interface SREEPXmlConstants {

	/**
	 * Element names in request documents are qualified with this namespace URI, while attributes
	 * such as class, name and value are matched without a namespace.
	 */
	final static String NAMESPACE_URI = "http://schema.example/ns/sreep-1.0";

	final static String REQUEST_ELEMENT = "Request";

	final static String TASKS_ELEMENT = "tasks";
	final static String TASK_ELEMENT = "Task";
	final static String TASKCLASS_ATTRIBUTE = "class";
	final static String INPUT_ELEMENT = "input";

	final static String PARAMS_ELEMENT = "params";
	final static String PARAM_ELEMENT = "Param";
	final static String NAME_ATTRIBUTE = "name";
	final static String VALUE_ATTRIBUTE = "value";

	final static String RESULT_ELEMENT = "Result";

	final static String CIRCUITLIST_ELEMENT = "circuits";
	final static String CIRCUIT_ELEMENT = "Circuit";

	final static String RESULTINFO_ELEMENT = "info";
	final static String STATISTICS_ELEMENT = "Statistics";
	final static String TASKNAME_ATTRIBUTE = "task";
	final static String TIME_ATTRIBUTE = "time";

	final static String SREQUIVALENTSCOUNT_ATTRIBUTE = "totalSREquivlentsCount";

	final static String POPULATION_SIZE_ATTRIBUTE = "totalPopulationCount";
	final static String POPULATION_ELEMENT = "Population";
	final static String POPULATION_GENERATIONMETHOD_ATTRIBUTE = "generationMethod";
	final static String POPULATION_GENERATIONMETHODPARAM_ATTRIBUTE = "generationMethodParam";

}
