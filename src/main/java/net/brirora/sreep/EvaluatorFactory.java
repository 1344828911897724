/*
 * Picks the SREEvaluator that serves circuits of a given size: the dictionary evaluator when
 * DictionaryFactory fully supports the size, SmartSREEvaluator when the size is only partly
 * supported, and the symbolic evaluator otherwise. Each factory builds one evaluator when it is
 * created and returns that same instance from every createEvaluator call, so all callers share it
 * and its state.
 */
package net.brirora.sreep;

import net.brirora.sreep.dictionary.DictionaryFactory;

public abstract class EvaluatorFactory {
    public abstract SREEvaluator createEvaluator();

    /**
     * The full-support test runs first, so a size that passes it gets the plain dictionary
     * evaluator even if it would also pass the partial test.
     */
    public static EvaluatorFactory createEvaluatorFactory(int size) {

        if (DictionaryFactory.isFullSupportedSize(size)) {
            return new EvaluatorFactory() {
                DictionarySREEvaluator sharedEvaluator =
                    new DictionarySREEvaluator();

                @Override
                public SREEvaluator createEvaluator() {
                    return sharedEvaluator;
                }
            };
        } else if (DictionaryFactory.isPartialOrFullSupportedSize(size)) {
            return new EvaluatorFactory() {
                SmartSREEvaluator sharedEvaluator = new SmartSREEvaluator();

                @Override
                public SREEvaluator createEvaluator() {
                    return sharedEvaluator;
                }
            };
        } else {
            return createSymbolicEvaluatorFactory();
        }
    }

    public static EvaluatorFactory createSymbolicEvaluatorFactory() {
        return new EvaluatorFactory() {
            SymbolicSREEvaluator sharedEvaluator = new SymbolicSREEvaluator();

            @Override
            public SREEvaluator createEvaluator() {
                return sharedEvaluator;
            }
        };
    }

}
