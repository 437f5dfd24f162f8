// Stand-in for the wtbs app's task framework: the detector of running main tasks over a repository.
package kd.wtc.wtbs.business.task.base;

public class MainTaskDetectorImpl implements MainTaskDetector {

    private final TaskRepository repository;

    public MainTaskDetectorImpl(TaskRepository repository) {
        this.repository = repository;
    }
}
