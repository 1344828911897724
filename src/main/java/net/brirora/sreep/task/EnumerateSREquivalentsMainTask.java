/*
 * Enumerates circuit configurations of a given size from an enumerator chosen by the task
 * parameters, evaluates each one's SR equivalence and writes every verdict to a result document
 * while reporting progress. createSource picks the enumerator from a named template or from
 * min/max bounds on feed-forward, feedback and inverter counts, and doRun may wrap it in an index
 * range. A producer thread (TaskMapper) groups configurations into blocks and submits them to a
 * pausable thread pool. The running task thread takes the resulting futures in submission order,
 * writes the results and updates progress. Pause, resume and cancel act on the shared pool and the
 * volatile cancel flag.
 */
package net.brirora.sreep.task;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.brirora.sreep.EvaluatorFactory;
import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.dictionary.DictionaryFactory;
import net.brirora.sreep.enumerator.CountableXSREnumerator;
import net.brirora.sreep.enumerator.DictionaryXSREnumerator;
import net.brirora.sreep.enumerator.EnumeratorFactory;
import net.brirora.sreep.enumerator.RangeSubsetEnumerator;
import net.brirora.sreep.enumerator.SmartI2SREnumerator;
import net.brirora.sreep.enumerator.XSRConnectionConstraints;
import net.brirora.sreep.enumerator.XSREnumerator;
import net.brirora.sreep.io.ResultDocumentWriter;
import net.brirora.sreep.util.PausableThreadPoolExecutor;

public class EnumerateSREquivalentsMainTask extends DistributableTask {

    /**
     * Number of enumeration indices in the inclusive range first..last; it stays null until
     * prepareTaskSize computes it.
     */
    protected BigInteger taskSize;
    protected BigInteger first;
    protected BigInteger last;
    /**
     * Volatile because cancel() writes it from another thread while doRun's loop and the
     * TaskMapper thread read it.
     */
    private volatile boolean cancelRequested;
    /**
     * Cached by getEvaluatorFactory; the stage given on the first call decides the factory that
     * every later caller receives.
     */
    EvaluatorFactory evaluatorFactory;

    /**
     * One unit of pool work. Each call creates its own evaluator, so blocks running in parallel do
     * not share one.
     */
    class TaskBlock implements Callable<SREEPResult[]> {

        List<CircuitConfiguration> sources = new ArrayList<CircuitConfiguration>();
        EvaluatorFactory factory;

        TaskBlock(EvaluatorFactory factory) {
            this.factory = factory;
        }

        void addSource(CircuitConfiguration target) {
            sources.add(target);
        }

        int getSourceCount() {
            return sources.size();
        }

        public SREEPResult[] call() throws Exception {
            SREEvaluator evaluator = factory.createEvaluator();
            SREEPResult[] result = new SREEPResult[sources.size()];
            for (int i = 0; i < sources.size(); i++) {
                CircuitConfiguration c = sources.get(i);
                // A configuration that already carries a verdict is not evaluated again; only a
                // null verdict goes to the evaluator.
                Boolean sre = c.isSREquivalent();
                if (sre == null) {
                    sre = evaluator.evaluateSREquivalence(c);
                }
                result[i] = new SREEPResult(c, sre);
            }
            return result;
        }
    }

    @Override
    public String getName() {
        return "EnumerateSREquivalents";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Runs its body once. Example: subsetFirst=10 and subsetLast=19 give taskSize 19-10+1 = 10.
     * Without parameters, first is 1 and last is the full enumerator's progress goal, so indices
     * are 1-based and inclusive.
     */
    protected void prepareTaskSize() {
        if (taskSize != null) {
            return;
        }
        String subsetFirst = getParam("subsetFirst");
        if (subsetFirst != null) {
            first = new BigInteger(subsetFirst);
        } else {
            first = BigInteger.ONE;
        }
        String subsetLast = getParam("subsetLast");
        if (subsetLast != null) {
            last = new BigInteger(subsetLast);
        } else {
            // Builds a whole source enumerator just to read its goal; this also sets
            // generatorMethod and generatorMethodParam as a side effect.
            last = createSource().getProgressGoal();
        }
        taskSize = last.subtract(first).add(BigInteger.ONE);
    }

    @Override
    public BigInteger getGoal() {
        prepareTaskSize();
        return taskSize;
    }

    private EvaluatorFactory getEvaluatorFactory(int stage) {
        if (evaluatorFactory == null) {
            String useDictionary = getParam("useDictionary");
            // A missing useDictionary or any case of "true" selects the dictionary-backed factory;
            // every other value selects the symbolic one.
            if (useDictionary == null || useDictionary.equalsIgnoreCase("true")) {
                evaluatorFactory = EvaluatorFactory.createEvaluatorFactory(stage);
            } else {
                evaluatorFactory = EvaluatorFactory.createSymbolicEvaluatorFactory();
            }
        }
        return evaluatorFactory;
    }

    private boolean getIncludeNonSRE() {
        String includeNonSRE = getParam("resultIncludeNonSRE");
        // Only a case-insensitive "true" turns it on; a missing or other value leaves non-SRE
        // results out.
        if (includeNonSRE != null && includeNonSRE.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    private boolean getUseDictionary() {
        String useDictionaryParam = params.get("useDictionary");
        return (useDictionaryParam == null) || useDictionaryParam.equalsIgnoreCase("true");
    }

    private boolean getSortResult() {
        String param = params.get("sort");
        if (param != null && param.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    @Override
    protected void doRun() throws Exception {
        CountableXSREnumerator source = createSource();

        {
            String subsetFirst = getParam("subsetFirst");
            String subsetLast = getParam("subsetLast");
            // If either bound is given, the source is wrapped; the bound that is missing reaches
            // RangeSubsetEnumerator as null.
            if (subsetFirst != null || subsetLast != null) {
                BigInteger first = null;
                BigInteger last = null;
                if (subsetFirst != null) {
                    first = new BigInteger(subsetFirst);
                }
                if (subsetLast != null) {
                    last = new BigInteger(subsetLast);
                }
                source = new RangeSubsetEnumerator(source, first, last);
            }
        }

        // -- output
        {
            // size is required here; Integer.parseInt throws NumberFormatException when it is
            // missing or not a number.
            int size = Integer.parseInt(getParam("size"));

            String compress = null;
            File output = getOutput();
            // When an output file was already set, compressResult is never read, so that output is
            // written uncompressed.
            if (output == null) {
                compress = getParam("compressResult");
                output = new File(getParam("output"));
                setOutput(output);
            }
            ResultDocumentWriter out = new ResultDocumentWriter(output, getIncludeNonSRE(), compress != null && compress.equalsIgnoreCase("true"));
            // Must follow createSource above, which is what sets generatorMethod and
            // generatorMethodParam.
            out.setInputParams(params, generatorMethod, generatorMethodParam);
            out.startTask();
            EvaluatorFactory factory = getEvaluatorFactory(size);
            {
                boolean useThread = true;
                if (useThread) {
                    TaskMapper generator = new TaskMapper(source, factory);
                    new Thread(generator).start();
                    // Futures sit in submission order, so results are written in enumeration order
                    // even though blocks finish in any order.
                    BlockingQueue<Future<SREEPResult[]>> resultList = generator.getResult();
                    while (!cancelRequested) {
                        // The one-second timeout makes the loop recheck cancelRequested and the
                        // end condition at least once a second.
                        Future<SREEPResult[]> result = resultList.poll(1, TimeUnit.SECONDS);
                        if (result != null) {
                            // Blocks until this block has been evaluated; an exception thrown
                            // inside the block leaves doRun as an ExecutionException.
                            SREEPResult[] nowResult = result.get();
                            for (int i = 0; i < nowResult.length; i++) {
                                out.addResult(nowResult[i]);
                            }
                            BigInteger count = source.getProgressCount();
                            // When the enumerator has no count, progress grows by the block
                            // length. Example: progress 200 plus a block of 101 gives 301.
                            if (count == null) {
                                count = getProgress().add(BigInteger.valueOf(nowResult.length));
                            }
                            setProgress(count);
                        } else {
                            // done is set only after the last future is queued, so seeing done
                            // first and then an empty queue means every result has been written.
                            if (generator.isDone() && resultList.isEmpty()) {
                                break;
                            }
                        }
                    }
                } else {
                    // Sequential path: a single evaluator checks one configuration at a time on
                    // this thread.
                    SREEvaluator evaluator = factory.createEvaluator();
                    while (source.hasNext()) {
                        if (cancelRequested) {
                            break;
                        }
                        CircuitConfiguration target = source.next();
                        Boolean sre = target.isSREquivalent();
                        if (sre == null) {
                            sre = evaluator.evaluateSREquivalence(target);
                        }
                        out.addResult(new SREEPResult(target, sre));
                        setProgress(source.getProgressCount());
                    }
                }
            }
            // A canceled run does not call endTask, so its document is left unfinished.
            if (!cancelRequested) {
                out.endTask();
            }
        }

        if (cancelRequested) {
            throw new Exception("Canceled");
        }
    }
    String generatorMethod = null;
    String generatorMethodParam = null;
    /**
     * Created by the TaskMapper constructor; until then it is null, and doPause and doResume
     * return false.
     */
    PausableThreadPoolExecutor executor;

    /**
     * A template parameter takes precedence over the min/max bounds; an unknown template name
     * throws InternalError.
     */
    protected CountableXSREnumerator createSource() {
        CountableXSREnumerator preparedSource = null;
        int size = Integer.parseInt(getParam("size"));

        {
            String template = getParam("template");
            if (template != null) {
                preparedSource = createSourceEnumeratorWithTemplateName(size, template);
                generatorMethod = "template";
                generatorMethodParam = template;
            }
        }
        if (preparedSource != null) {
            return preparedSource;
        }
        preparedSource = createSourceEnumerator(size, params);
        if (preparedSource == null) {
            // default: standard(fallback; no feedback, no feed-forward)
            preparedSource = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(size, new XSRConnectionConstraints(0, 0, 0, 0, 0, 0));
        }
        // Example: maxInverter=2 and minFeedback=1 give " maxInverter=2 minFeedback=1". Names
        // follow the array's order, and each entry starts with a space.
        generatorMethod = "standard";
        generatorMethodParam = "";
        for (String paramName : new String[]{
                    "maxInverter", "minInverter",
                    "maxFeedForward", "minFeedForward",
                    "maxFeedback", "minFeedback",
                }) {
            if (params.containsKey(paramName)) {
                generatorMethodParam += " " + paramName + "=" + params.get(paramName);
            }
        }
        return preparedSource;
    }
    /**
     * Static, so every instance shares the value computed by the first call; zero means not yet
     * computed.
     */
    static int threadCount;

    /**
     * Order: the sreep.thread system property if it parses to at least 1, else the processor count
     * plus one (4 processors give 5), else 8. Parse and management errors are swallowed.
     */
    int getThreadCount() {
        if (threadCount == 0) {
            try {
                threadCount = Integer.parseInt(System.getProperty("sreep.thread"));
            } catch (Exception e) {
            }
            if (threadCount < 1) {
                try {
                    OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
                    threadCount = os.getAvailableProcessors() + 1;
                } catch (Exception e) {
                }
            }
            if (threadCount < 1) {
                threadCount = 8;
            }
        }
        return threadCount;
    }

    /**
     * Producer run on its own thread. It fills blocks from the enumerator and queues each block's
     * future in resultList for doRun to drain. resultList holds at most 1000 futures, so put waits
     * whenever the consumer falls behind.
     */
    class TaskMapper implements Runnable {

        XSREnumerator source;
        EvaluatorFactory factory;
        BlockingQueue<Future<SREEPResult[]>> resultList;
        volatile boolean done;

        TaskMapper(XSREnumerator source, EvaluatorFactory factory) {
            this.source = source;
            this.factory = factory;
            int threadCount = getThreadCount();
            // The pool's work queue holds 100 tasks, and CallerRunsPolicy makes a submit that
            // finds it full run the block on the producer thread itself.
            executor = new PausableThreadPoolExecutor(
                    threadCount, 60, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(100),
                    new ThreadPoolExecutor.CallerRunsPolicy());
            resultList = new ArrayBlockingQueue<Future<SREEPResult[]>>(1000);
        }

        /**
         * Waits while the pool queue is full, doubling the sleep each round: 20, 40, …, 640, then
         * 1280 ms, where it stays because 1280 is not below 1000.
         */
        void submit(TaskBlock block) throws InterruptedException {
            long sleep = 10L;
            while (executor.getQueue().remainingCapacity() == 0) {
                if (sleep < 1000L) {
                    sleep += sleep;
                }
                Thread.sleep(sleep);
            }
            resultList.put(executor.submit(block));
        }

        public void run() {
            try {
                TaskBlock block = null;
                while (source.hasNext()) {
                    if (cancelRequested) {
                        break;
                    }
                    CircuitConfiguration target = source.next();
                    if (block == null) {
                        block = new TaskBlock(factory);
                    }
                    block.addSource(target);
                    // The test fires at 101 entries, so full blocks hold 101 configurations; any
                    // remainder is submitted after the loop.
                    if (block.getSourceCount() > 100) {
                        submit(block);
                        block = null;
                    }
                }
                if (block != null) {
                    submit(block);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // queued blocks still run, also when canceled: the result loop may be waiting for one
                executor.shutdown();
                // Set only after the last put into resultList, which is what doRun's end test
                // relies on.
                done = true;
            }
        }

        public boolean isDone() {
            return done;
        }

        public BlockingQueue<Future<SREEPResult[]>> getResult() {
            return resultList;
        }
    }

    /**
     * Arguments are (minFeedForward, maxFeedForward, minFeedback, maxFeedback, minInverter,
     * maxInverter). A maximum of -1 is the same value createSourceEnumerator uses when no maximum
     * is given. For example, I2SR allows no feed-forward or feedback and requires at least one
     * inverter.
     */
    CountableXSREnumerator createSourceEnumeratorWithTemplateName(int size, String template) {
        CountableXSREnumerator source = null;
        if (template.equalsIgnoreCase("I2SR")) {
            source = createOptimizedSourceEnumerator(size, 0, 0, 0, 0, 1, -1);
        } else if (template.equalsIgnoreCase("LF2SR")) {
            source = createOptimizedSourceEnumerator(size, 1, -1, 0, 0, 0, 0);
        } else if (template.equalsIgnoreCase("I2LF2SR") || template.equalsIgnoreCase("LF2SR+I2SR")) {
            source = createOptimizedSourceEnumerator(size, 1, -1, 0, 0, 1, -1);
        } else if (template.equalsIgnoreCase("LFSR")) {
            source = createOptimizedSourceEnumerator(size, 0, 0, 1, -1, 0, 0);
        } else if (template.equalsIgnoreCase("I2LFSR") || template.equalsIgnoreCase("LFSR+I2SR")) {
            source = createOptimizedSourceEnumerator(size, 0, 0, 1, -1, 1, -1);
        } else if (template.equalsIgnoreCase("LF2LFSR") || template.equalsIgnoreCase("LF2SR+LFSR")) {
            source = createOptimizedSourceEnumerator(size, 1, -1, 1, -1, 0, 0);
        } else if (template.equalsIgnoreCase("I2LF2LFSR") || template.equalsIgnoreCase("LF2SR+LFSR+I2SR")) {
            source = createOptimizedSourceEnumerator(size, 1, -1, 1, -1, 1, -1);
        } else {
            throw new InternalError("Unknown param: template=" + template);
        }
        return source;
    }

    CountableXSREnumerator createSourceEnumerator(int size, Map<String, String> params) {
        CountableXSREnumerator source = null;
        if (source == null) {
            int maxInverter = -1;
            int minInverter = 0;
            try {
                // A missing or non-numeric value leaves the default: 0 for each minimum and -1 for
                // each maximum.
                maxInverter = Integer.parseInt(params.get("maxInverter"));
            } catch (Exception e) {
            }
            try {
                minInverter = Integer.parseInt(params.get("minInverter"));
            } catch (Exception e) {
            }
            int maxFeedback = -1;
            int minFeedback = 0;
            try {
                maxFeedback = Integer.parseInt(params.get("maxFeedback"));
            } catch (Exception e) {
            }
            try {
                minFeedback = Integer.parseInt(params.get("minFeedback"));
            } catch (Exception e) {
            }
            int maxFeedForward = -1;
            int minFeedForward = 0;
            try {
                maxFeedForward = Integer.parseInt(params.get("maxFeedForward"));
            } catch (Exception e) {
            }
            try {
                minFeedForward = Integer.parseInt(params.get("minFeedForward"));
            } catch (Exception e) {
            }
            source = createOptimizedSourceEnumerator(size, minFeedForward, maxFeedForward, minFeedback, maxFeedback, minInverter, maxInverter);
        }
        return source;
    }

    CountableXSREnumerator createOptimizedSourceEnumerator(int size,
            int minFeedForward, int maxFeedForward,
            int minFeedback, int maxFeedback,
            int minInverter, int maxInverter) {
        // A negative or too large maximum becomes size+1. Example: size 4 with maxInverter -1
        // gives 5.
        if (maxInverter < 0 || maxInverter > (size + 1)) {
            maxInverter = size + 1;
        }
        CountableXSREnumerator source = null;
        // -- dictionary
        if (!getSortResult() && getUseDictionary() && !getIncludeNonSRE()) {
            if (minFeedForward == 0 && maxFeedForward == -1
                    && minFeedback == 0 && maxFeedback == -1
                    && minInverter == 0 && maxInverter == (size + 1)
                    && DictionaryFactory.isFullSupportedSize(size)) {
                // Returned directly with no inverter wrapper when nothing is constrained and the
                // dictionary fully supports this size.
                return new DictionaryXSREnumerator(size); // full dictionary(no need to check)
            } else {
                // use dictionary
                source = EnumeratorFactory.getSharedInstance().createDictionaryEnumerator(size, minFeedForward, maxFeedForward, minFeedback, maxFeedback);
            }
        }
        // -- smart-i2sr
        if (maxInverter != 0) {
            if (source == null) {
                // The base enumerator gets zero inverters; SmartI2SREnumerator then adds inverters
                // between minInverter and the clamped maxInverter.
                source = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(size, new XSRConnectionConstraints(minFeedForward, maxFeedForward, minFeedback, maxFeedback, 0, 0));
            }
            // This call also caches evaluatorFactory for size before doRun asks for it; the last
            // argument is true only for unsorted SRE-only output.
            source = new SmartI2SREnumerator(source, size, minInverter, maxInverter, getEvaluatorFactory(size), (!getSortResult() && !getIncludeNonSRE()));
        } else {
            // no inverter: simple enumerator
            if (source == null) {
                // With no inverters allowed, all six bounds go straight into the simple
                // enumerator's constraints.
                source = EnumeratorFactory.getSharedInstance().createSimpleEnumerator(size, new XSRConnectionConstraints(minFeedForward, maxFeedForward, minFeedback, maxFeedback, minInverter, maxInverter));
            }
        }
        return source;
    }

    @Override
    protected boolean doPause() {
        if (executor != null) {
            executor.pause();
            return true;
        }
        return false;
    }

    @Override
    protected boolean doResume() {
        if (executor != null) {
            executor.resume();
            return true;
        }
        return false;
    }

    @Override
    public void cancel() {
        cancelRequested = true;
        // Resuming a paused pool lets queued blocks run, so the result loop, which may be waiting
        // in result.get, can reach its flag check.
        if (isPaused()) {
            resume();
        }
    }
}
