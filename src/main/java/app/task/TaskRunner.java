/*
 * Declares runTask, which takes a Task<T> and returns a T.
 */
package app.task;

public interface TaskRunner {

    <T> T runTask(Task<T> task);

    interface Task<T> {
        T execute();
    }

}
