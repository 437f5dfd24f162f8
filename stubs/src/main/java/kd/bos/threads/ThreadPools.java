// Stand-in for the host platform's thread pools: plain in-process, each task runs in the caller's thread.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import com.google.common.util.concurrent.MoreExecutors;

public class ThreadPools {

    public static ExecutorService newExecutorService(String name, int size) {
        return MoreExecutors.newDirectExecutorService();
    }
}
