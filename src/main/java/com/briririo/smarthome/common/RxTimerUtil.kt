/*
 * Wraps RxJava interval and timer observables so that IRxNext callbacks always run on the Android
 * main thread. Every start method stores its subscription in the single mDisposable, so cancel
 * disposes only the subscription that was stored last. Each onError handler is empty, so an error
 * quietly ends that stream and no callback is made. Interval ticks count up from 0. For example,
 * interval(1000, 500, next) calls doNext(0) at about 1000 ms and doNext(1) at about 1500 ms.
 */
package com.briririo.smarthome.common

import com.vise.log.ViseLog
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class RxTimerUtil {
    /**
     * Replaced by each new subscription in onSubscribe; it stays null until the first timer
     * starts.
     */
    var mDisposable: Disposable? = null

    /**
     * @param delay 延迟的毫秒数
     */
    fun interval(initialDelay: Long, delay: Long, next: IRxNext?) {
        ViseLog.i("====定时器开启interval======")
        Observable.interval(initialDelay, delay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onNext(number: Long) {
                    next?.doNext(number)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * @param delay 延迟的毫秒数
     */
    fun interval(delay: Long, next: IRxNext?) {
        // The single delay serves as both the initial wait and the period, so interval(200, next)
        // fires at about 200, 400 and 600 ms.
        Observable.interval(delay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onNext(number: Long) {
                    next?.doNext(number)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * Safe to call repeatedly or before any timer has started, because of the null and isDisposed
     * checks.
     */
    fun cancel() {
        ViseLog.setTag("websocket").i("cancel")
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed()) mDisposable!!.dispose()
        }
    }

    /**
     * 定时器，时间单位为微秒
     * @param delay 延迟的微秒数
     */
    fun intervalMicro(initialDelay: Long, delay: Long, next: IRxNext?) {
        ViseLog.i("====定时器开启interval======")
        // The unit is microseconds, so intervalMicro(0, 40000, next) ticks about every 40 ms,
        // starting immediately.
        Observable.interval(initialDelay, delay, TimeUnit.MICROSECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onNext(number: Long) {
                    next?.doNext(number)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * 延时操作只进行一此
     * 定时器，功效类似其他的延时，是毫秒，不同是只进行一次
     * @param delay 延时的毫秒数
     */
    fun timer(delay: Long, next: IRxNext?) {
        // Emits 0 exactly once after the delay and then completes.
        Observable.timer(delay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onNext(aLong: Long) {
                    next?.doNext(aLong)
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    fun interface IRxNext {
        fun doNext(number: Long)
    }
}
