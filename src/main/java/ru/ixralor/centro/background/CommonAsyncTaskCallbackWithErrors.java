package ru.ixralor.centro.background;

import ru.ixralor.centro.command.CommandResult;

/**
 * Колбэк. Вызывается после того, как закончено выполнение AsyncTask.
 * Отличие от обычного CommonAsyncTaskCallback в том, что он реагирует не только
 * на нормальное окончание работы задачи, но и на ошибку.
 */
public class CommonAsyncTaskCallbackWithErrors<T> extends CommonAsyncTaskCallback<T> {

    /**
     * Вызывается в конце работы AsyncTask-задачи с ошибками
     */
    public void onErrorExecute(CommandResult<T> resultData) {
        // Subclasses must call super so the finish listener fires on error too.
        onFinish();
    }
}
