/*
 * Runs RxJava timers whose ticks reach an optional TickListener on the Android main thread. Each
 * start method subscribes a new Observable and stores its Disposable through setDisposable in the
 * shared field. As a result cancel stops only the subscription stored last. Errors and completion
 * are ignored.
 */
package cloud

import com.vise.log.ViseLog
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class WebSocketTimer {


    @JvmField
    var disposable: Disposable? = null

    /**
     * Can be called repeatedly or before any start; a null or already disposed subscription is
     * skipped.
     */
    fun cancel() {
        ViseLog.setTag("websocket").i("cancel");
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose();
        }
    }

    fun startInterval(initialDelay: Long, period: Long, listener: TickListener?) {
        ViseLog.i("====\u5b9a\u65f6\u5668\u5f00\u542finterval======")

        // Gives tick 0 after initialDelay ms, then one tick every period ms, counting up until
        // disposed. With 500 and 1000, ticks come at 500, 1500 and 2500 ms.
        Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable):Unit {
                        // onSubscribe runs before any tick, so a listener may call cancel from its
                        // first tick.
                        setDisposable(d)
                    }

                    override fun onNext(tick: Long) {
                        if (listener != null) {
                            listener.onTick(tick)
                        }

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })


    }

    fun startDelay(delay: Long, listener: TickListener?) {

        // This interval overload uses delay both as the initial delay and as the period, so it
        // keeps ticking every delay ms until cancelled, not just once.
        Observable.interval(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable):Unit {
                        setDisposable(d)
                    }

                    override fun onNext(tick: Long) {
                        if (listener != null) {
                            listener.onTick(tick)
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Receives the running tick count, starting at 0.
     */
    interface TickListener {
        fun onTick(Tick: Long)
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    fun getDisposable(): Disposable? {
        return disposable
    }


    fun startTimer(delay: Long, listener: TickListener?) {

        // Emits a single 0 after delay ms and then completes, giving a one-shot callback.
        Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long>{
                    override fun onSubscribe(d: Disposable) {
                        setDisposable(d)
                    }

                    override fun onNext(tick: Long) {
                        if (listener != null) {

                            listener.onTick(tick)
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })


    }
}
