/*
 * Stand-in for the essential SDK's task executor (imported as task.TaskExecutor and util.TaskExecutor), which no
 * registry serves: runs each task in the background on CommonExecutors' default executor.
 */
package com.cmsecurity.essential.task;

import com.cmsecurity.essential.CommonExecutors;

public final class TaskExecutor {

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        CommonExecutors.getDefault().execute(task);
    }
}
