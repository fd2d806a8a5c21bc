// Stand-in for the host's net.minecraft.util.ProblemReporter, written from this project's calls.
package net.minecraft.util;

/** Collects problems met while reading or writing saved data; DISCARDING drops them. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
        @Override
        public ProblemReporter forChild(PathElement child) {
            return this;
        }

        @Override
        public void report(Problem problem) {
        }
    };

    ProblemReporter forChild(PathElement child);

    void report(Problem problem);

    /** A step of the path to where a problem is. */
    interface PathElement {
        String get();
    }

    /** A problem. */
    interface Problem {
        String description();
    }

    /** A reporter that keeps the problems it gets. */
    class Collector implements ProblemReporter {
        private final java.util.List<String> problems = new java.util.ArrayList<>();

        @Override
        public ProblemReporter forChild(PathElement child) {
            return this;
        }

        @Override
        public void report(Problem problem) {
            problems.add(problem.description());
        }

        public boolean isEmpty() {
            return problems.isEmpty();
        }
    }
}
