/*
 * Runs camera frames through two pools of decoders, "bar" and "tel", on a cached thread pool, and
 * keeps the newest decoded result of each kind, which stays valid for a span measured in frame
 * timestamps. singleDecode blocks and returns both results without touching the stored ones.
 * sequenceDecode does not wait: it acquires idle decoders, submits one dispatcher per kind that
 * stores the first decoded result under resultLock, and submits a third task that waits on a
 * shared latch before releasing the frame or passing it to the collector. checkResult decides when
 * the stored results satisfy the enabled, required and waiting rules, then sets paused, clears the
 * results and reports to the manager and collector. Since paused starts true and every delivery
 * sets it again, startDecode must be called before each round of sequenceDecode.
 */
package com.ixvoro.android.zview.manager.process;

import androidx.annotation.NonNull;

import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.manager.ZManager;
import com.ixvoro.android.zview.manager.analysis.Event;
import com.ixvoro.android.zview.manager.analysis.ZAnalyzer;
import com.ixvoro.android.zview.manager.collect.ZCollector;

import zview.support.manager.decoder.pool.impl.DecoderPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 解码逻辑处理单元
 * <p>
 * 负责具体的解码执行及结果处理
 * <p>
 * 1.持有一组条码解码器，根据解码需求分发解码任务
 * 2.持有一组 tel 解码器，根据解码需求分发解码任务
 * 3.维护解码结果有效期及结果回调
 *
 */
public final class DecodeProcessor {

    private static final String TAG = "DecodeProcessor";

    /**
     * Receives onDecoderResult from checkResult when a result set is delivered.
     */
    public final ZManager manager;

    /**
     * Each pool is guarded by its own lock; acquire hands out idle decoders and release returns
     * them, so a decoder busy with one frame is not given to another.
     */
    public final DecoderPool barDecoders;
    public final DecoderPool telDecoders;
    /**
     * Enabled selects whether a kind is decoded at all; required makes checkResult refuse delivery
     * until that kind has a valid result.
     */
    public boolean barEnabled;
    public boolean barRequired;
    public boolean telEnabled;
    public boolean telRequired;
    /**
     * Grace period in checkResult: with one kind already decoded and the other enabled but
     * missing, delivery waits while the frame is less than this many ms newer than the existing
     * result.
     */
    public long waitingMills = 200;

    /**
     * A bar result stays valid while frameTime minus its source timestamp is below this, e.g.
     * source 1000 and frame 2999 is valid, frame 3000 is not.
     */
    public long barValidMills = 2000;
    /**
     * When set, storing a new bar result drops a tel result that came from an earlier frame.
     */
    public boolean decodeBarFirstly = false;
    @NonNull
    public DecodeResult barResult = DecodeResult.EMPTY;

    public long telValidMills = 2000;
    @NonNull
    public DecodeResult telResult = DecodeResult.EMPTY;

    /**
     * When true, a frame that some decoder decoded is not released here but left to whoever
     * consumes the result.
     */
    public boolean consumeImageEnabled = false;

    /**
     * Guards barResult and telResult; the dispatchers take it inside a lock on this object.
     */
    public final Object resultLock = new Object();

    /**
     * 任务暂停标识，默认为暂停状态
     */
    public final AtomicBoolean paused = new AtomicBoolean(true);

    /**
     * Both pools start empty, so nothing is decoded until decoders are added.
     */
    public DecodeProcessor(ZManager manager) {
        this.manager = manager;

        barDecoders = new DecoderPool();
        telDecoders = new DecoderPool();

        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // threadCounter is static, so thread numbers keep rising across all instances.
                String threadName = "ZProcess-" + threadCounter.getAndIncrement();
                return new Thread(r, threadName);
            }
        });
    }

    /**
     * 添加解码器
     */
    public void addBarDecoder(@NonNull Decoder decoder) {
        // Adding to both lists makes the decoder available to the next acquire.
        synchronized (barDecoders.lock) {
            barDecoders.decoders.add(decoder);
            barDecoders.idleDecoders.add(decoder);
        }
    }

    public void addTelDecoder(@NonNull Decoder decoder) {
        synchronized (telDecoders.lock) {
            telDecoders.decoders.add(decoder);
            telDecoders.idleDecoders.add(decoder);
        }
    }

    /**
     * 移除解码器
     */
    public boolean removeBarDecoder(@NonNull Decoder decoder) {
        // Only the full list is changed here; the idle list is not touched.
        synchronized (barDecoders.lock) {
            return barDecoders.decoders.remove(decoder);
        }
    }

    public boolean removeTelDecoder(@NonNull Decoder decoder) {
        synchronized (telDecoders.lock) {
            return telDecoders.decoders.remove(decoder);
        }
    }

    /**
     * 释放所有解码器
     */
    public void releaseDecoders() {
        // Tel decoders are released before bar decoders.
        telDecoders.releaseAll();
        barDecoders.releaseAll();
    }

    /**
     * 配置解码模式
     */
    public void configMode(boolean barEnabled, boolean barRequired,
                           boolean telEnabled, boolean telRequired) {
        this.barEnabled = barEnabled;
        this.barRequired = barRequired;

        this.telEnabled = telEnabled;
        this.telRequired = telRequired;

        // Results from the previous mode are dropped so they cannot satisfy the new rules.
        clearResults();
    }

    /**
     * 设置条码结果有效期
     */
    public void setBarValidMills(long barValidMills) {
        this.barValidMills = barValidMills;
    }

    public void setTelValidMills(long telValidMills) {
        this.telValidMills = telValidMills;
    }

    public void setDecodeBarFirstly(boolean decodeBarFirstly) {
        this.decodeBarFirstly = decodeBarFirstly;
    }

    public void setWaitingMills(long waitingMills) {
        this.waitingMills = waitingMills;
    }

    public void setConsumeImageEnabled(boolean consumeImageEnabled) {
        this.consumeImageEnabled = consumeImageEnabled;
    }

    public boolean isConsumeImageEnabled() {
        return consumeImageEnabled;
    }

    public boolean isPaused() {
        return paused.get();
    }

    /**
     * 清除解码结果
     */
    public void reset() {
        clearResults();
    }

    /**
     * 开始解码处理
     */
    public void startDecode(String eventId) {
        // The event id is not used here.
        startDecode();
    }

    /**
     * 开始解码处理
     */
    public void startDecode() {
        // Only the change from paused to running clears results; calling it while already running
        // keeps them.
        if (paused.compareAndSet(true, false)) {
            clearResults();
        }
    }

    /**
     * 暂停解码处理
     */
    public void stopDecode() {
        // Tasks already in flight still run; their checkResult calls then find paused set and
        // deliver nothing.
        paused.set(true);
    }

    /**
     * 清除解码结果缓存
     */
    public final void clearResults() {
        ZLog.i(TAG, "clearResults");
        synchronized (resultLock) {
            telResult = barResult = DecodeResult.EMPTY;
        }
    }

    /**
     * 单次解码逻辑
     *
     * @return 解码结果
     */
    public ZManager.Result singleDecode(final String eventId, final ImageData imageData) {
        // singleDecode ignores paused; a disabled kind gets an empty set, and acquire may return
        // fewer decoders than the pool holds when some are busy.
        final Collection<Decoder> barTaskDecoders = barEnabled ? barDecoders.acquire() : new HashSet<Decoder>();
        final Collection<Decoder> telTaskDecoders = telEnabled ? telDecoders.acquire() : new HashSet<Decoder>();

        final List<Callable<DecodeResult>> barTasks = new ArrayList<>();
        for (final Decoder decoder : barTaskDecoders) {
            barTasks.add(new Callable<DecodeResult>() {
                @Override
                public DecodeResult call() throws Exception {
                    // Each task returns its decoder to the pool in its own finally, whether
                    // decoding succeeds or not.
                    return decodeBarAndRelease(eventId, imageData, decoder);
                }
            });
        }
        final List<Callable<DecodeResult>> telTasks = new ArrayList<>();
        for (final Decoder decoder : telTaskDecoders) {
            telTasks.add(new Callable<DecodeResult>() {
                @Override
                public DecodeResult call() throws Exception {
                    return decodeTelAndRelease(eventId, imageData, decoder);
                }
            });
        }

        // These locals shadow the fields, so a single decode never changes the stored results or
        // calls checkResult.
        DecodeResult barResult = DecodeResult.EMPTY;
        // Each kind runs its invoke*Any on the executor and blocks, bar first and then tel. Any
        // failure, including no decoder being acquired, leaves that result EMPTY.
        if (barEnabled) {
            try {
                Future<DecodeResult> submit = executor.submit(new Callable<DecodeResult>() {
                    @Override
                    public DecodeResult call() throws Exception {
                        return invokeBarAny(barTasks);
                    }
                });
                barResult = submit.get();
            } catch (Exception ignore) {
            }
        }

        DecodeResult telResult = DecodeResult.EMPTY;
        if (telEnabled) {
            try {
                Future<DecodeResult> submit = executor.submit(new Callable<DecodeResult>() {
                    @Override
                    public DecodeResult call() throws Exception {
                        return invokeTelAny(telTasks);
                    }
                });
                telResult = submit.get();
            } catch (Exception ignore) {
            }
        }

        // The Result constructor takes the tel result first, then the bar result.
        return new ZManager.Result(telResult, barResult);
    }

    /**
     * 连续解码逻辑
     */
    public boolean sequenceDecode(final String eventId, final ImageData imageData) {
        // A false return means nothing was scheduled that touches the frame, so the caller still
        // owns it; true means releaseUnusedImage now decides its fate.
        if (paused.get()) {
            ZLog.i(TAG, "decode paused");
            return false;
        }

        ZLog.i(TAG, "start process");
        long frameTime = imageData.getTimestamp();

        // 已有结果满足条件时直接回调，无需再解码
        if (checkResult(frameTime)) {
            ZLog.i(TAG, "finish process: check result is ok");
            return false;
        }

        // Expired means the kind is enabled and has no stored result valid for this frame, so only
        // those kinds are decoded again.
        boolean barExpired = barEnabled && !isResultValid(barResult, frameTime, barValidMills);

        boolean telExpired = telEnabled && !isResultValid(telResult, frameTime, telValidMills);

        if (barExpired || telExpired) {
            final Collection<Decoder> barTaskDecoders = barExpired ? barDecoders.acquire() : new HashSet<Decoder>();
            final Collection<Decoder> telTaskDecoders = telExpired ? telDecoders.acquire() : new HashSet<Decoder>();

            // Every needed decoder is still busy with earlier frames, so this frame is skipped.
            if (barTaskDecoders.size() + telTaskDecoders.size() == 0) {
                ZLog.i(TAG, "finish process: all decoders are busy");
                return false;
            }

            // Set by any bar task that decoded; releaseUnusedImage reads it after the latch opens.
            final AtomicBoolean barTaskFinished = new AtomicBoolean(false);
            // One count per acquired decoder of both kinds, so releaseUnusedImage waits until
            // every decode has ended.
            final CountDownLatch taskLatch = new CountDownLatch(barTaskDecoders.size() + telTaskDecoders.size());
            final List<Callable<DecodeResult>> decodeBarTasks = new ArrayList<>();
            for (final Decoder decoder : barTaskDecoders) {
                decodeBarTasks.add(new Callable<DecodeResult>() {
                    @Override
                    public DecodeResult call() throws Exception {
                        return decodeBarTask(eventId, imageData, decoder, barTaskFinished, taskLatch);
                    }
                });
            }
            // The returned Future is not kept, so an exception thrown by the dispatcher is not
            // reported here.
            executor.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return dispatchBarResult(decodeBarTasks, eventId);
                }
            });

            final AtomicBoolean telTaskFinished = new AtomicBoolean(false);
            final List<Callable<DecodeResult>> decodeTelTasks = new ArrayList<>();
            for (final Decoder decoder : telTaskDecoders) {
                decodeTelTasks.add(new Callable<DecodeResult>() {
                    @Override
                    public DecodeResult call() throws Exception {
                        return decodeTelTask(eventId, imageData, decoder, telTaskFinished, taskLatch);
                    }
                });
            }
            executor.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return dispatchTelResult(decodeTelTasks, eventId);
                }
            });

            executor.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Runs on its own thread and blocks on the latch, so the frame outlives every
                    // decode that uses it.
                    return releaseUnusedImage(taskLatch, barTaskFinished, telTaskFinished, imageData);
                }
            });
            return true;
        }

        // Reached when no kind is expired yet checkResult refused, e.g. barRequired set with
        // barEnabled false and no valid stored bar result.
        ZLog.w(TAG, "finish process: unexpected no needing for decoding while result is not ok");
        return false;
    }

    private DecodeResult decodeTelAndRelease(String eventId, ImageData image, Decoder decoder) throws Exception {
        try {
            return decodeWithDecoder(eventId, image, decoder);
        } finally {
            telDecoders.release(decoder);
        }
    }

    /**
     * Tel tasks share the bar implementation; the name only marks the caller.
     */
    private DecodeResult invokeTelAny(List<Callable<DecodeResult>> tasks) throws Exception {
        return invokeBarAny(tasks);
    }

    private DecodeResult decodeTelTask(String eventId, ImageData image, Decoder decoder, AtomicBoolean taskFinished, CountDownLatch taskLatch) throws Exception {
        try {
            DecodeResult decodeResult = decodeWithDecoder(eventId, image, decoder);
            if (decodeResult.isDecoded()) {
                taskFinished.set(true);
            }
            return decodeResult;
        } finally {
            // The latch is counted down even when decoding throws, so releaseUnusedImage is not
            // left waiting.
            taskLatch.countDown();
            telDecoders.release(decoder);
        }
    }

    private DecodeResult decodeBarAndRelease(String eventId, ImageData image, Decoder decoder) throws Exception {
        try {
            return decodeWithDecoder(eventId, image, decoder);
        } finally {
            barDecoders.release(decoder);
        }
    }

    /**
     * Like executor.invokeAny (and used for tel tasks too), but every task is started and none is
     * cancelled, so each one's finally releases its decoder and counts down its latch. invokeAny
     * leaves tasks unstarted once one succeeds.
     */
    private DecodeResult invokeBarAny(List<Callable<DecodeResult>> tasks) throws Exception {
        ExecutorCompletionService<DecodeResult> service = new ExecutorCompletionService<>(executor);
        for (Callable<DecodeResult> task : tasks) {
            service.submit(task);
        }
        // With an empty task list the loop below never runs and this exception is thrown.
        Exception failure = new IllegalArgumentException("no task");
        // One take per submitted task, so with three decoders that all fail, the last
        // ExecutionException is thrown after the third.
        for (int i = 0; i < tasks.size(); i++) {
            try {
                // The first task to finish without throwing wins; since decodeWithDecoder throws
                // for undecoded results, that is the first decoded one.
                return service.take().get();
            } catch (ExecutionException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * The latch is shared with the tel tasks. The count drops in finally, so it also falls when a
     * task fails or ends after invokeBarAny has already taken another task's result.
     */
    private DecodeResult decodeBarTask(String eventId, ImageData image, Decoder decoder, AtomicBoolean taskFinished, CountDownLatch taskLatch) throws Exception {
        try {
            DecodeResult decodeResult = decodeWithDecoder(eventId, image, decoder);
            if (decodeResult.isDecoded()) {
                taskFinished.set(true);
            }
            return decodeResult;
        } finally {
            taskLatch.countDown();
            barDecoders.release(decoder);
        }
    }

    /**
     * Same flow as dispatchBarResult but without the decodeBarFirstly step.
     */
    private Object dispatchTelResult(List<Callable<DecodeResult>> tasks, String eventId) throws Exception {
        DecodeResult decodeResult = invokeTelAny(tasks);
        // Both dispatchers lock this object, then resultLock, in the same order; checkResult takes
        // only resultLock.
        synchronized (DecodeProcessor.this) {
            synchronized (resultLock) {
                // The time of the frame the result came from, which may be older than the newest
                // frame.
                long frameTime = decodeResult.getSource().getTimestamp();
                // A stored result still valid for this frame is kept; e.g. stored from frame 1000,
                // new from 1500, telValidMills 2000: 500 < 2000, so the older one stays.
                if (isResultValid(telResult, frameTime, telValidMills)) {
                    ZLog.d(TAG, "already have valid tel result");
                } else {
                    ZLog.i(TAG, "dispatch new tel result");
                    telResult = decodeResult;
                    Event event = Event.createFromResult(eventId + "-Result", decodeResult);
                    ZAnalyzer.getInstance().recordNewResultEvent(event);
                    // May deliver at once if this result completes what is required.
                    checkResult(frameTime);
                }
            }

        }
        return null;
    }

    private Object dispatchBarResult(List<Callable<DecodeResult>> tasks, String eventId) throws Exception {
        // invokeBarAny takes the first decoder that returns a decoded result and lets the rest
        // finish. If none decodes, or the list is empty because only tel was expired, it throws
        // and nothing is dispatched.
        DecodeResult decodeResult = invokeBarAny(tasks);
        synchronized (DecodeProcessor.this) {
            synchronized (resultLock) {
                long frameTime = decodeResult.getSource().getTimestamp();
                if (isResultValid(barResult, frameTime, barValidMills)) {
                    ZLog.d(TAG, "already have valid bar result");
                } else {
                    ZLog.i(TAG, "dispatch new bar result");
                    barResult = decodeResult;
                    // E.g. tel from frame 900 and bar from frame 1000: the tel result is dropped,
                    // so delivery waits for a tel result from frame 1000 or later, or for the
                    // waiting window to run out.
                    if (decodeBarFirstly
                            && telResult.getSource() != null
                            && telResult.getSource().getTimestamp() < frameTime) {
                        telResult = DecodeResult.EMPTY;
                    }
                    Event event = Event.createFromResult(eventId + "-Result", decodeResult);
                    ZAnalyzer.getInstance().recordNewResultEvent(event);
                    checkResult(frameTime);
                }
            }
        }
        return null;
    }

    private Void releaseUnusedImage(CountDownLatch taskLatch, AtomicBoolean barTaskFinished, AtomicBoolean telTaskFinished, ImageData image) throws Exception {
        try {
            // An interrupt ends the wait early and the frame is handled with whatever the flags
            // show at that point.
            taskLatch.await();
        } catch (InterruptedException ignore) {
        }

        // At least one decoder succeeded, so the frame is released unless consumeImageEnabled
        // leaves it to the result's consumer.
        if (barTaskFinished.get() || telTaskFinished.get()) {
            if (!consumeImageEnabled) {
                ZLog.i(TAG, "auto release image");
                image.release();
            }
        } else {
            // No decoder succeeded; the collector may keep the frame as a background image, and it
            // is released only if the collector does not take it.
            boolean consume = ZCollector.getInstance().updateBackgroundImage(image);
            if (!consume) {
                image.release();
            }
        }
        return null;
    }

    /**
     * 结果检查
     */
    public final boolean checkResult(long frameTime) {
        synchronized (resultLock) {
            // Snapshots are taken so the values passed to the callbacks stay the same after the
            // fields are cleared below.
            DecodeResult storedBarResult = barResult;
            DecodeResult storedTelResult = telResult;

            boolean barValid = isResultValid(storedBarResult, frameTime, barValidMills);
            boolean telValid = isResultValid(storedTelResult, frameTime, telValidMills);
            // A required kind without a valid result blocks delivery, even when that kind is
            // disabled.
            if ((barRequired && !barValid) || (telRequired && !telValid)) {
                ZLog.d(TAG, "checkResult: not required");
                return false;
            }

            // E.g. bar enabled but not valid, tel stored from frame 1000, waitingMills 200: frame
            // 1150 gives 150 < 200, so wait; frame 1250 no longer waits.
            boolean needWait = barEnabled && !barValid && storedTelResult != DecodeResult.EMPTY
                    && frameTime - storedTelResult.getSource().getTimestamp() < waitingMills;
            needWait = (telEnabled && !telValid && storedBarResult != DecodeResult.EMPTY
                    && frameTime - storedBarResult.getSource().getTimestamp() < waitingMills) || needWait;

            if (needWait) {
                ZLog.d(TAG, "checkResult: need wait");
                return false;
            }

            // Only a running processor delivers, and it pauses itself in the same step, so one
            // result set is reported once; when already paused this still returns true without
            // delivering.
            if (paused.compareAndSet(false, true)) {
                ZLog.i(TAG, "onDecodeResult");
                barResult = DecodeResult.EMPTY;
                telResult = DecodeResult.EMPTY;

                ZCollector.getInstance().requestUpload(storedBarResult, storedTelResult);
                manager.onDecoderResult(storedBarResult, storedTelResult);
            }
            return true;
        }
    }

    /**
     * 解码结果有效期校验
     */
    public static boolean isResultValid(DecodeResult result, long frameTime, long validMills) {
        // EMPTY and undecoded results never count as valid.
        if (result == DecodeResult.EMPTY) {
            return false;
        }

        if (!result.isDecoded()) {
            return false;
        }

        // A source newer than frameTime gives a negative difference and so counts as valid.
        return frameTime - result.getSource().getTimestamp() < validMills;
    }

    /**
     * 解码器执行解码动作
     *
     * @param decoder 解码器
     * @return 解码结果
     */
    public static DecodeResult decodeWithDecoder(String eventID, ImageData image, Decoder decoder) throws Exception {
        // Records a timing event for every attempt, and throws unless the result is decoded.
        ZLog.d(TAG, decoder.getId() + " start decode");
        long startTS = System.currentTimeMillis();
        boolean result = false;
        try {
            DecodeResult decodeResult = decoder.decode(image);
            result = decodeResult.isDecoded();
            if (result) {
                return decodeResult;
            }
            // An undecoded result is turned into an exception so that invokeBarAny treats it as a
            // failure and keeps waiting for another decoder.
            throw new DecodeException(image, "not decoded");
        } catch (DecodeException error) {
            // DecodeException is passed on without the warning log that other errors get.
            throw error;
        } catch (Exception error) {
            ZLog.w(TAG, decoder.toString() + " decode error:" + error.getMessage());
            throw error;
        } finally {
            ZLog.d(TAG, decoder.getId() + " finishing decode");
            long costMills = System.currentTimeMillis() - startTS;
            // result stays false when decoding threw, so the event records a failure together with
            // the elapsed time.
            Event event = new Event(eventID, decoder.getId(), result, costMills);
            ZAnalyzer.getInstance().recordNewResultEvent(event);
        }
    }

    public static final AtomicInteger threadCounter = new AtomicInteger(1);

    public final ExecutorService executor;
}
