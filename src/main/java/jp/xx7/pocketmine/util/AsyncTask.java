/*
 * Wraps android.os.AsyncTask. A subclass supplies doInBackground, and each excute call builds a
 * new inner platform task that runs it on the shared thread pool executor, so repeated calls run
 * in parallel. That task's callbacks are passed on to the optional OnTaskListener. The listener
 * field is read at callback time, so a listener set after excute still gets the later callbacks,
 * including onPostExecute with the result.
 */
package jp.xx7.pocketmine.util;

import java.util.EventListener;

/**
 *
 * バックグラウンド処理に利用されるクラス
 *
 * @param <T> 入力引数
 */
public abstract class AsyncTask<T, T1, T2> {

    /**
     * バックグラウンド処理を行う
     *
     * @param params 入力引数
     * @return 出力（戻り）引数
     */
    protected abstract T2 doInBackground(T... params);

    /**
     * 非同期処理の実行をする
     *
     * @param params 入力引数
     */
    public void excute(T... params) {
        // A fresh platform task is needed per call because an android.os.AsyncTask instance can be
        // executed only once.
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        // Like executeOnExecutor itself, this is meant to be called on the main thread, where
        // onPreExecute and onPostExecute also run.
        myAsyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * AsyncTaskのイベントをリスナ
     */
    public static class OnTaskListener<T1, T2> implements EventListener {

        /**
         * バックグラウンド処理の前に呼び出される
         */
        protected void onPreExecute() {
        }

        /**
         * バックグラウンド処理の終了後に呼び出される
         *
         * @param result バックグラウンド処理の出力結果
         */
        protected void onPostExecute(T2 result) {
        }

        /**
         * バックグランド処理の中でUIスレッドを使い実行される
         *
         * <p>
         *
         * バックグランド処理中で更新処理のインターバルを設けたい場合に
         * 利用される
         * </p>
         *
         * @param values バックグランド処理で更新するための情報
         */
        protected void onProgressUpdate(T1... values) {
        }

        /**
         * 中断処理
         *
         * <p>
         *
         * バックグランド処理が中断された場合に呼び出される
         * </p>
         *
         * @param result 中断処理時の出力結果
         */
        protected void onCancelled(T2 result) {
        }

        /**
         * 中断処理
         *
         * <p>
         *
         * バックグランド処理が中断された場合に呼び出される
         * </p>
         */
        protected void onCancelled() {
        }

    }

    /**
     * 非同期処理の定義クラス
     */
    private class MyAsyncTask extends android.os.AsyncTask<T, T1, T2> {

        @Override
        protected T2 doInBackground(T... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every forwarder checks for null because setting a listener is optional.
            if (onTaskListener != null) {
                onTaskListener.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(T2 result) {
            super.onPostExecute(result);
            if (onTaskListener != null) {
                onTaskListener.onPostExecute(result);
            }
        }

        @Override
        protected void onProgressUpdate(T1... values) {
            super.onProgressUpdate(values);
            if (onTaskListener != null) {
                onTaskListener.onProgressUpdate(values);
            }
        }

        @Override
        protected void onCancelled(T2 result) {
            // The platform's onCancelled(result) calls the no-argument onCancelled below, so on
            // cancellation the listener hears onCancelled() first and then onCancelled(result).
            super.onCancelled(result);
            if (onTaskListener != null) {
                onTaskListener.onCancelled(result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (onTaskListener != null) {
                onTaskListener.onCancelled();
            }

        }

    }

    /** 実装されたリスナクラス */
    private OnTaskListener onTaskListener;

    /**
     * 非同期処理のリスナをセットする
     *
     * @param onTaskListener 非同期処理のリスナクラス
     */
    public void setOnTaskListener(OnTaskListener onTaskListener) {
        // Replaces any earlier listener; passing null stops forwarding.
        this.onTaskListener = onTaskListener;
    }

}
