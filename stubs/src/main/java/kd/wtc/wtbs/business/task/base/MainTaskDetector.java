// Stand-in for the wtbs app's task framework: the detector of running main tasks.
package kd.wtc.wtbs.business.task.base;

public interface MainTaskDetector {
}
