/*
 * Keeps every started task, keyed by its callback, so that attach and detach can reconnect or
 * disconnect all of them at once. Each registered callback receives the shared listener, and an
 * entry is removed when that callback's onFinish runs.
 */
package ru.ixralor.centro.background;

import java.util.HashMap;
import java.util.Map;

public class CommonAsyncTaskState {

    private Map<CommonAsyncTaskCallback, CommonAsyncTask> taskMap
            = new HashMap<CommonAsyncTaskCallback, CommonAsyncTask>();

    private OnTaskFinishedListener onFinishedListener = new OnTaskFinishedListener() {
        @Override
        public void onFinished(CommonAsyncTaskCallback callback) {
            taskMap.remove(callback);
        }
    };

    /**
     * Добавляет задачу и запускает её
     * @param aTask Задача
     * @param callBack Обработчик, реагирующий на результат
     * @param params Параметры запуска задачи
     */
    public void addTaskAndExecute(CommonAsyncTask<?> aTask, CommonAsyncTaskCallback<?> callBack,
            Object... params) {

        // Registering before execute puts the callback in place before onPostExecute can run.
        addTask(aTask, callBack);
        aTask.execute(params);
    }

    public void addTask(CommonAsyncTask aTask, CommonAsyncTaskCallback callBack) {
        if (callBack == null) {
            // A task given no callback still gets a plain one, so it is tracked and then removed
            // when it succeeds.
            callBack = new CommonAsyncTaskCallback();
        }
        // Keys follow the callback's equals and hashCode, so reusing one callback for a second
        // task replaces the first task's entry.
        taskMap.put(callBack, aTask);

        callBack.setOnFinishListener(onFinishedListener);

        aTask.attach(callBack);
    }

    public void attach() {
        for (Map.Entry<CommonAsyncTaskCallback, CommonAsyncTask> mapEntry : taskMap.entrySet()) {
            mapEntry.getValue().attach(mapEntry.getKey());
        }
    }

    public void detach() {
        for (Map.Entry<CommonAsyncTaskCallback, CommonAsyncTask> mapEntry : taskMap.entrySet()) {
            mapEntry.getValue().detach();
        }
    }

    public interface OnTaskFinishedListener {
        public void onFinished(CommonAsyncTaskCallback callback);
    }
}
