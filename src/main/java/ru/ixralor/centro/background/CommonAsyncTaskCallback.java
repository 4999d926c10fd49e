package ru.ixralor.centro.background;

import ru.ixralor.centro.command.CommandResult;

/**
 * Колбэк. Вызывается после того, как закончено выполнение AsyncTask
 * @param <T> Тип данных, с которым работает задача и который получается в результате её исполнения
 */
public class CommonAsyncTaskCallback<T> {

    private CommonAsyncTaskState.OnTaskFinishedListener onFinishListener;

    public void setOnFinishListener(CommonAsyncTaskState.OnTaskFinishedListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * Вызывается в конце работы AsyncTask
     * @param resultData Результат работы команды
     */
    public void onPostExecute(CommandResult<T> resultData) {
        // Subclasses that override this must call super, or the finish listener never fires.
        onFinish();
    }

    /**
     * Reports the end of the task to the listener. In CommonAsyncTaskState, this removes the task
     * from its map.
     */
    protected void onFinish() {
        if (onFinishListener != null) {
            onFinishListener.onFinished(this);
        }
    }

    /**
     * Обновляет значение progressbar`a (или аналогичного элемента). Вызвать
     * из background-части задачи
     * @param value Процент выполнения задачи
     */
    public void publishProgress(int value) {
    }
}
