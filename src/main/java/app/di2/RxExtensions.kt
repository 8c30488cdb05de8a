/*
 * Wraps RxJava sources in one-call subscribe helpers that pick the threads and an error handler,
 * plus two operators that reshape a stream. Each subscribe helper except the click one runs
 * upstream work on the io scheduler and delivers results on io, computation or the Android main
 * thread. Each returns a Disposable that the caller must keep and dispose. Most helpers log errors
 * to Timber under a tag naming the source type. The last functions take the source as an argument
 * and forward to the extension forms.
 */
package app.di2

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The callback runs once, when the Completable completes, on an io thread.
 */
fun Completable.subscribeCompletable(onNext: () -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({ onNext.invoke() }, { e -> Timber.tag("Completable").e(e, "Completable") })
}

fun <T> Maybe<T>.subscribeMaybeIo(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Maybe").e(e, "Maybe") })
}

fun <T> Observable<T>.subscribeObservableIo(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Observable").e(e, "Observable") })
}

fun <T> Single<T>.subscribeSingleIo(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Single").e(e, "Single") })
}

/**
 * No scheduler is applied, so the callback runs on the thread that delivers the click. With taps
 * at 0, 300 and 700 ms, only the taps at 0 and 700 ms reach onNext.
 */
fun View.subscribeViewClicks(onNext: () -> Unit): Disposable {
    return RxView.clicks(this).throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe({ onNext() }, { e -> Timber.tag("clicks").e(e, "clicks") })
}

fun <T> Observable<T>.subscribeObservableComputation(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.computation())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Observable").e(e, "Observable") })
}

/**
 * Errors go only to the caller's onError and are not logged here.
 */
fun <T> Single<T>.subscribeSingleWithError(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({ onNext(it) }, { e -> onError.invoke(e) })
}

fun <T> Maybe<T>.subscribeMaybeMain(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Maybe").e(e, "Maybe") })
}

fun <T> Observable<T>.subscribeObservableMain(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Observable").e(e, "Observable") })
}

fun <T> Single<T>.subscribeSingleMain(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Single").e(e, "Single") })
}

// Each retry waits at least ten times the base delay, growing with the retry count.
fun <T> Observable<T>.retryWithBackoff(delaySeconds: Long): Observable<T> {
    // A new counter is created on each call, so each returned Observable counts separately.
    val retryCount = AtomicInteger()
    // Each error is delayed and then emitted back into retryWhen, which resubscribes the source.
    // No retry limit is set, so a source that keeps failing is retried indefinitely.
    return retryWhen { failure ->
        failure.delay(maxOf(retryCount.incrementAndGet() * delaySeconds, delaySeconds * 10), TimeUnit.SECONDS)
    }
}

/**
 * Errors are logged first and then handed to onError on the main thread.
 */
fun <T> Single<T>.subscribeSingleMainOnError(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onNext(it) }, { e ->
            Timber.tag("Single").e(e, "Single")
            onError.invoke(e)
        })
}

// Items matching the predicate pass through throttleFirst(duration, unit); all others pass unchanged.
fun <T> Observable<T>.publishFilteredThrottle(predicate: (T) -> Boolean, duration: Long, unit: TimeUnit): Observable<T> {
    // publish shares one upstream subscription between both branches, so the source is subscribed
    // once and each item goes to exactly one branch. With a 500 ms window, matching items at 0,
    // 200 and 600 ms pass only at 0 and 600 ms.
    return publish { sharedSrc ->
        Observable.merge(
            sharedSrc.filter { predicate(it) }.throttleFirst(duration, unit),
            sharedSrc.filter { !predicate(it) }
        )
    }
}

fun <T> Flowable<T>.subscribeFlowableIo(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Flowable").e(e, "Flowable") })
}

fun <T> Flowable<T>.subscribeFlowableMain(onNext: (T) -> Unit): Disposable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onNext(it) }, { e -> Timber.tag("Flowable").e(e, "Flowable") })
}

// The same helpers called with the source as the first argument.
@JvmName("subscribeObservableIoOf")
fun <T> subscribeObservableIo(observable: Observable<T>, onNext: (T) -> Unit) = observable.subscribeObservableIo(onNext)

/**
 * Each JvmName is needed because on the JVM an extension's receiver becomes its first parameter.
 * Without it, this function would clash with the extension of the same name.
 */
@JvmName("subscribeObservableMainOf")
fun <T> subscribeObservableMain(observable: Observable<T>, onNext: (T) -> Unit) = observable.subscribeObservableMain(onNext)

@JvmName("subscribeObservableComputationOf")
fun <T> subscribeObservableComputation(observable: Observable<T>, onNext: (T) -> Unit) =
    observable.subscribeObservableComputation(onNext)

@JvmName("subscribeSingleIoOf")
fun <T> subscribeSingleIo(single: Single<T>, onNext: (T) -> Unit) = single.subscribeSingleIo(onNext)

@JvmName("subscribeSingleMainOf")
fun <T> subscribeSingleMain(single: Single<T>, onNext: (T) -> Unit) = single.subscribeSingleMain(onNext)
