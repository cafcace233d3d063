/*
 * Executors built on SimpleCommander.ExecutorAbstract differ in how they consume the responses
 * handed to onNewResponse: they either queue them in a blocking queue that callers poll against a
 * deadline, or pass each one to a listener. The abortable variants add a volatile flag. An
 * executor given targets through canAbort can raise that flag on them, and their receive loops
 * check it between 10 ms polls and turn it into AbortedException. The request/response variants
 * fix the call order: reset the flag and clear the queue, send the frame, wait up to the delay,
 * then call processResponse. Response parsing works the same way: chained fields or a list of
 * analyzers each consume a prefix of the bytes and pass the rest on.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 在SimpleCommander的基础上，加入一些功能，如"响应队列", "用户自描述帧格式", "阻塞中断"
 */
public class SimpleCommanderPlus {

	/**
	 * suit for executor whose receive strategy is queue mode
	 *
	 */
	public static abstract class ExecutorQueuedAbstract<ResponseTypeEAQ extends Enum<ResponseTypeEAQ>, MyResponseEAQ extends SimpleCommander.FrameOfResponseAbstract<ResponseTypeEAQ>, ParameterEAQ, ResultEAQ>
			extends SimpleCommander.ExecutorAbstract<ResponseTypeEAQ, MyResponseEAQ, ParameterEAQ, ResultEAQ> {
		/**
		 * Unbounded and thread-safe, so add() in onNewResponse never blocks the caller, while a
		 * waiting thread polls from the other end.
		 */
		private final LinkedBlockingQueue<MyResponseEAQ> receivedResponses = new LinkedBlockingQueue<MyResponseEAQ>();

		public ExecutorQueuedAbstract(ResponseTypeEAQ... responseTypesToUse) {
			super(responseTypesToUse);
		}

		/**
		 * once are notified, queue it
		 */
		@Override
		protected final void onNewResponse(MyResponseEAQ newReceivedResponse) {
			// Responses are kept in arrival order until polled or cleared, including ones that
			// arrive when nobody is waiting.
			this.receivedResponses.add(newReceivedResponse);
		}

		/**
		 * take one received response without waiting, null if none is queued
		 * 
		 * @return one received response or null
		 * @throws IllegalStateException
		 *             if response types were not set
		 */
		public final MyResponseEAQ tryReceiveResponse() {
			// Unlike the receive methods, which return null when responseTypeExites is false, this
			// one treats the missing response types as a usage error.
			if (!this.responseTypeExites) {
				throw new IllegalStateException();
			}
			// Returns at once, giving null on an empty queue.
			return this.receivedResponses.poll();
		}

		/**
		 * try to get one received response which orign from those response
		 * types were set.if ever responsetypes were not set or timeout, return
		 * null
		 * 
		 * @param timeoutInMillis
		 * @return one specificed or null
		 * @throws InterruptedException
		 */
		public final MyResponseEAQ receiveResponseInterruptable(final long timeoutInMillis) throws InterruptedException {
			if (this.responseTypeExites) {
				// Short or non-positive timeouts get a single 10 ms poll, so the real wait can be
				// up to 10 ms even when 0 was requested.
				if (timeoutInMillis <= 10) {
					return this.receivedResponses.poll(10, TimeUnit.MILLISECONDS);
				} else {
					// elapsedRealtime is monotonic, so changing the wall clock does not move the
					// deadline.
					final long timeStop = SystemClock.elapsedRealtime() + timeoutInMillis;
					MyResponseEAQ ret = null;
					// The null check sits at the top of the loop so that a response polled in the
					// previous pass ends the loop before the time test. For a 50 ms timeout this
					// gives about five 10 ms polls at most. The deadline is only checked between
					// polls, so the wait can overrun by up to one poll.
					do {
						if (ret != null) {
							break;
						}
						ret = this.receivedResponses.poll(10, TimeUnit.MILLISECONDS);

					} while (SystemClock.elapsedRealtime() < timeStop);

					// Null here means the deadline passed with nothing queued. An
					// InterruptedException from poll is not caught and propagates to the caller.
					return ret;
				}
			} else {
				// Returns null without waiting when no response types were set.
				return null;
			}
		}

		/**
		 * 非中断等待，收到中断时继续等待，并在结束后重新设置当前线程的中断标记
		 */
		public final MyResponseEAQ receiveResponseUninterruptable(final long timeoutInMillis) {
			final long timeStop;
			MyResponseEAQ ret = null;
			boolean isInterrupted = false;
			if (this.responseTypeExites) {
				// This method has no short-timeout branch. The do-while always runs at least one
				// 10 ms poll, even for a zero or negative timeout.
				timeStop = SystemClock.elapsedRealtime() + timeoutInMillis;

				do {
					if (ret != null) {
						break;
					}
					try {
						ret = this.receivedResponses.poll(10, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						if (SenterLog.allow()) {
							e.printStackTrace();
						}
						// Catching the exception clears the thread's interrupt status, so later
						// polls wait normally instead of throwing at once. The flag records that
						// the interrupt must be restored at the end.
						isInterrupted = true;
					}
				} while (SystemClock.elapsedRealtime() < timeStop);

			}
			// Restores the interrupt status that poll consumed, so code further up can still see
			// the interruption.
			if (isInterrupted) {
				Thread.currentThread().interrupt();
			}
			return ret;
		}

		/**
		 * Drops queued responses, for example ones left over from an earlier request, so they are
		 * not taken as the answer to the next one.
		 */
		public final void clearReceivedResponses() {
			this.receivedResponses.clear();
		}
	}

	/**
	 * 收到的响应直接交给设置的监听器
	 */
	public static abstract class ExecutorWithLisener<ResponseTypeEQ extends Enum<ResponseTypeEQ>, MyResponseEQ extends SimpleCommander.FrameOfResponseAbstract<ResponseTypeEQ>, ParameterEQ, ResultEQ>
			extends SimpleCommander.ExecutorAbstract<ResponseTypeEQ, MyResponseEQ, ParameterEQ, ResultEQ> {
		/**
		 * When null, responses are dropped, because nothing queues them here.
		 */
		private Lisener<MyResponseEQ> lisener;

		public ExecutorWithLisener(final ResponseTypeEQ[] responseTypesToUse) {
			super(responseTypesToUse);
		}

		public final void setLisener(final Lisener<MyResponseEQ> lisener) {
			this.lisener = lisener;
		}

		@Override
		protected final void onNewResponse(final MyResponseEQ newReceivedResponse) {
			// Reads the field once, so the null check and the call use the same listener even if
			// setLisener runs in between.
			final Lisener<MyResponseEQ> lisener = this.lisener;
			if (lisener != null) {
				lisener.onNewResponse(newReceivedResponse);
			}
		}

		/**
		 * Receives each response on whatever thread calls onNewResponse.
		 */
		public static abstract class Lisener<MyResponseEQ> {
			protected abstract void onNewResponse(MyResponseEQ newReceivedResponse);
		}
	}

	/**
	 * 
	 * 可中止的执行器：是否能中止其它执行器由AbortMode决定，是否能被其它执行器中止由AbortableMode决定
	 * 
	 * @param <ResponseTypeE>
	 * @param <MyResponseE>
	 * @param <ParameterE>
	 * @param <ResultE>
	 */
	public static abstract class ExecutorAbortableAbstract<ResponseTypeE extends Enum<ResponseTypeE>, MyResponseE extends SimpleCommander.FrameOfResponseAbstract<ResponseTypeE>, ParameterE, ResultE>
			extends SimpleCommander.ExecutorAbstract<ResponseTypeE, MyResponseE, ParameterE, ResultE> {

		/*
		 * 本执行器能否中止其它执行器
		 */
		public static enum AbortMode {
			Abort,
			Unabort,
		}

		/**
		 * 本执行器能否被其它执行器中止
		 */
		public static enum AbortableMode {
			Abotable, Unabortable,
		}

		/**
		 * Fixed at construction. myAbortMode decides whether canAbort and
		 * notifyCorespondingExecutorsHasBeenAborted may be used. myAbortableMode decides whether
		 * this executor's abort flag may be touched.
		 */
		private final AbortMode myAbortMode;
		private final AbortableMode myAbortableMode;

		/**
		 * 两个中止模式均不可为null
		 * 
		 * @param canAbortMe
		 * @param myAbortableMode
		 * @param responseTypesToUse
		 */
		public ExecutorAbortableAbstract(final AbortMode canAbortMe, final AbortableMode myAbortableMode,
				final ResponseTypeE... responseTypesToUse) {
			super(responseTypesToUse);
			// The check runs after super(), so a null mode is rejected only after the base
			// constructor has handled the response types.
			if (canAbortMe == null || myAbortableMode == null) {
				throw new IllegalArgumentException("必须明确两个中止模式");
			}
			this.myAbortableMode = myAbortableMode;
			// The parameter canAbortMe is stored as this executor's ability to abort others, not
			// as whether others may abort it.
			this.myAbortMode = canAbortMe;

		}

		/**
		 * 
		 * 指定可以中止哪些执行器<br/>
		 * 警告： 如果执行器没有中止能力，不可以设置可以中止的执行器，否则抛出异常
		 * 
		 * @param canAbortOthers
		 */
		public final void canAbort(
				final ExecutorAbortableAbstract<ResponseTypeE, MyResponseE, ParameterE, ResultE>... canAbortOthers) {
			// Only executors built with AbortMode.Abort may name targets.
			if (this.myAbortMode == AbortMode.Unabort) {
				throw new IllegalStateException();
			}
			// An empty or missing target list is rejected rather than silently clearing earlier
			// targets.
			if (canAbortOthers == null || canAbortOthers.length == 0) {
				throw new IllegalArgumentException("没有找到任何本执行器可以中止的其它执行器");
			}
			for (int i = 0; i < canAbortOthers.length; i++) {
				if (canAbortOthers[i] == null) {
					throw new NullPointerException("what it's means null?");
				}
				// Every target is checked before anything is stored, so a bad entry leaves any
				// previous target list unchanged. Each target must be Abotable, which is why
				// notifying the targets later does not throw.
				if (canAbortOthers[i].myAbortableMode != AbortableMode.Abotable) {
					throw new IllegalArgumentException("发现不允许被中止的执行器");
				}
			}
			// Cloned, so later writes to the caller's array do not change the targets. Each call
			// replaces the whole earlier list.
			this.abortableExecutors = canAbortOthers.clone();
		}

		protected void preExecuteDo() {
			// Clears any abort left over from an earlier execution before the new one starts.
			// Unabortable executors skip this because their flag is never used.
			if (canBeAborted()) {
				this.isAborted = false;
			}
			this.registerResponseTypes2Dispather();
		}

		/**
		 * Null until canAbort succeeds, in which case notifying the targets does nothing.
		 */
		@SuppressWarnings("unchecked")
		private ExecutorAbortableAbstract<ResponseTypeE, MyResponseE, ParameterE, ResultE>[] abortableExecutors;

		protected final boolean canBeAborted() {
			return this.myAbortableMode == AbortableMode.Abotable;
		}

		/**
		 * 
		 * [can't override]
		 * 
		 * 标记本执行器已被中止，首次标记时回调onAborted()
		 * 
		 * @throws IllegalStateException
		 *             本执行器不可被中止
		 */
		
		protected final void notifyThisExecutorHasBeenAbort() {
			if (!canBeAborted()) {
				throw new IllegalStateException();
			}
			// Testing and setting the flag under the lock makes concurrent notifications agree, so
			// only the first of them runs onAborted until the flag is cleared again.
			synchronized (this) {
				if (isAborted()) {
					return;
				}
				this.isAborted = true;
			}
			// Runs outside the lock, on the notifying thread, not on the thread executing this
			// executor.
			this.onAborted();
		}

		/**
		 * Volatile, so a receive loop on one thread sees a flag set by another thread at its next
		 * check.
		 */
		private volatile boolean isAborted;

		/**
		 * only for executors which can be aborted
		 * 
		 * @return
		 */
		protected final boolean isAborted() {
			// Reading the flag does not clear it, so a receive loop throws again on its next call
			// until preExecuteDo or aborted() resets it.
			if (!canBeAborted()) throw new IllegalStateException();
			return this.isAborted;
		}

		protected void onAborted() {
		}

		/**
		 * 
		 * [can't override]
		 * 
		 * 读取并清除中止标志
		 * 
		 * @throws IllegalStateException
		 *             本执行器不可被中止
		 */
		protected final boolean aborted() {
			if (this.myAbortableMode == AbortableMode.Unabortable) throw new IllegalStateException();
			// Returns true at most once per abort. For example, after one notification the first
			// call returns true and the second returns false.
			if (this.isAborted) {
				this.isAborted = false;
			} else {
				return false;
			}
			return true;
		}

		/**
		 * 
		 * [can't override]
		 * 
		 * 通知canAbort()中指定的执行器已被中止
		 */
		protected final void notifyCorespondingExecutorsHasBeenAborted() {
			if (this.myAbortMode == AbortMode.Unabort) {
				throw new IllegalStateException();
			}
			final ExecutorAbortableAbstract<ResponseTypeE, MyResponseE, ParameterE, ResultE>[] executors = this.abortableExecutors;
			// Calls notifyThisExecutorHasBeenAbort on every target in turn. A target that is
			// already aborted returns early without running onAborted again.
			if (executors != null && executors.length > 0) {
				for (final ExecutorAbortableAbstract<ResponseTypeE, MyResponseE, ParameterE, ResultE> executor : executors) {
					executor.notifyThisExecutorHasBeenAbort();
				}
			}
		}

		/**
		 * Unchecked, so receive methods can throw it without changing the checked exception lists
		 * of the executors.
		 */
		public static final class AbortedException extends RuntimeException {
			private static final long serialVersionUID = 1939086313614498127L;

			/**
			 * Constructs an instance of {@code AbortedException} with no
			 * detail message.
			 */
			public AbortedException() {
				super();
			}

			/**
			 * Constructs an instance of {@code AbortedException} with the
			 * specified detail message.
			 * 
			 * @param detailMessage
			 *            the String containing a detail message
			 */
			public AbortedException(final String detailMessage) {
				super(detailMessage);
			}

			/**
			 * Constructor
			 */
			public AbortedException(final Throwable cause) {
				super(cause);
			}

			/**
			 * Constructs an exception with the current stack trace, the
			 * specified detail message and the cause.
			 */
			public AbortedException(final String detailMessage, final Throwable cause) {
				super(detailMessage, cause);
			}

		}

		protected abstract ResultE executeDo(final ParameterE para) throws IOException, InterruptedException, Exception;

		@Override
		public ResultE execute(final ParameterE para) throws IOException, InterruptedException, Exception {
			// Subclasses that override preExecuteDo still get the flag reset only if they call
			// super.
			preExecuteDo();
			return executeDo(para);
		}

	}

	public static abstract class ExecutorAbortableQueuedAbstract<ResponseTypeEQ extends Enum<ResponseTypeEQ>, MyResponseEQ extends SimpleCommander.FrameOfResponseAbstract<ResponseTypeEQ>, ParameterEQ, ResultEQ>
			extends ExecutorAbortableAbstract<ResponseTypeEQ, MyResponseEQ, ParameterEQ, ResultEQ> {
		/**
		 * Same queue rules as in ExecutorQueuedAbstract, but only reachable through the protected
		 * receive methods.
		 */
		private final LinkedBlockingQueue<MyResponseEQ> receivedResponses = new LinkedBlockingQueue<MyResponseEQ>();

		/**
		 * 
		 * @param abortMode
		 *            whether this executor can abort other executors
		 * @param abortableMode
		 *            whether this executor can be aborted by other executors
		 * @param responseTypesToUse
		 */
		public ExecutorAbortableQueuedAbstract(final AbortMode abortMode, final AbortableMode abortableMode,
				final ResponseTypeEQ... responseTypesToUse) {
			super(abortMode, abortableMode, responseTypesToUse);
		}

		@Override
		public ResultEQ execute(final ParameterEQ para) throws IOException, InterruptedException, Exception {
			preExecuteDo();
			return executeDo(para);
		}

		/**
		 * once are notified, queue it
		 */
		@Override
		protected final void onNewResponse(final MyResponseEQ newReceivedResponse) {
			this.receivedResponses.add(newReceivedResponse);
		}

		/**
		 * Returns null at once when no response types are set.
		 */
		protected final MyResponseEQ receiveInterruptable(final long timeoutInMillis)
				throws InterruptedException, AbortedException {
			if (this.responseTypeExites) {
				MyResponseEQ ret = null;
				final long timeStop = SystemClock.elapsedRealtime() + timeoutInMillis;

				while (ret == null) {
					// The abort check comes before the deadline check, so an abort is reported
					// even when the timeout is zero or has already passed.
					if (canBeAborted() && isAborted()) {
						throw new AbortedException();
					}
					// Breaking here without polling means a zero or negative timeout returns null
					// without waiting.
					if (SystemClock.elapsedRealtime() >= timeStop) {
						break;
					}
					// Each 10 ms poll bounds how long an abort or deadline can go unnoticed. An
					// interrupt during the poll propagates as InterruptedException.
					ret = this.receivedResponses.poll(10, TimeUnit.MILLISECONDS);
				}
				return ret;
			} else {
				return null;
			}
		}

		/**
		 * 非中断等待，收到中断时继续等待，并在结束后重新设置当前线程的中断标记
		 */
		protected final MyResponseEQ receiveUninterruptable(final long timeoutInMillis) throws AbortedException {
			// Records an interrupt swallowed during the wait so it can be restored on every exit
			// path.
			boolean isInterrupted = false;
			MyResponseEQ ret = null;
			if (this.responseTypeExites) {
				final long timeStop = SystemClock.elapsedRealtime() + timeoutInMillis;

				while (ret == null) {
					if (canBeAborted() && isAborted()) {
						// Restores the swallowed interrupt before throwing, because the normal
						// restore at the end is skipped by the throw.
						if (isInterrupted) {
							Thread.currentThread().interrupt();
						}
						throw new AbortedException();
					}
					if (SystemClock.elapsedRealtime() >= timeStop) {
						break;
					}
					try {
						ret = this.receivedResponses.poll(10, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						if (SenterLog.allow()) {
							e.printStackTrace();
						}
						// Keeps waiting after an interrupt. Only the deadline, a response or an
						// abort ends the loop.
						isInterrupted = true;
					}
				}
			}
			if (isInterrupted) {
				Thread.currentThread().interrupt();
			}
			return ret;
		}

		/**
		 * Protected here, so callers outside the subclass cannot empty the queue.
		 */
		protected final void clearReceivedResponses() {

			this.receivedResponses.clear();
		}

		protected final void onAbort() {
		}
	}

	public static abstract class ExecutorAbortableQueuedInterchangeablyAbstract<ResponseTypeEQI extends Enum<ResponseTypeEQI>, MyResponseEQI extends SimpleCommander.FrameOfResponseAbstract<ResponseTypeEQI>, ParameterEQI, ResultEQI>
			extends ExecutorAbortableQueuedAbstract<ResponseTypeEQI, MyResponseEQI, ParameterEQI, ResultEQI> {
		/**
		 * Milliseconds passed to receiveInterruptable for each execution.
		 */
		private final long delay;

		/**
		 * @param delay
		 *            max time in millis to wait for the response
		 * @param abortMode
		 *            whether this executor can abort other executors
		 * @param abortableMode
		 *            whether this executor can be aborted by other executors
		 * @param responseTypesToUse
		 */
		public ExecutorAbortableQueuedInterchangeablyAbstract(final long delay, final AbortMode abortMode,
				final AbortableMode abortableMode, final ResponseTypeEQI... responseTypesToUse) {
			super(abortMode, abortableMode, responseTypesToUse);
			this.delay = delay;
		}

		@Override
		public final ResultEQI execute(final ParameterEQI para) throws IOException, InterruptedException {
			// Because preExecuteDo is overridden below, this order resets the abort flag,
			// registers the response types, clears the queue and only then sends.
			preExecuteDo();
			return executeDo(para);
		}

		/**
		 * drops responses left over from earlier executions
		 */
		@Override
		protected void preExecuteDo() {
			// super runs first so the flag reset and registration happen before stale responses
			// are dropped.
			super.preExecuteDo();
			this.clearReceivedResponses();
		}

		@Override
		protected final ResultEQI executeDo(final ParameterEQI para) throws IOException, InterruptedException {
			// Sending before waiting is needed because the queue was just cleared. A response that
			// arrives between send and receive is still queued and found by the first poll.
			try {
				send(getFrameBytesToSend(para));
				// processResponse receives null on timeout, so subclasses must handle that case.
				return processResponse(receiveInterruptable(delay));
			} catch (AbortedException e) {
				// An abort ends the execution with a null result and processResponse is not
				// called, so callers cannot tell an abort from a processResponse that returned
				// null.
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Builds the complete frame for one request from the parameter.
		 */
		protected abstract byte[] getFrameBytesToSend(ParameterEQI para);

		/**
		 * 处理收到的响应，超时未收到时参数为null
		 * 
		 * @param myResponse
		 * @return
		 */
		protected abstract ResultEQI processResponse(MyResponseEQI myResponse);
	}

	public static abstract class ExecutorAbortableQueuedInterchangeablyUninterruptableAbstract<ResponseTypeEQUi extends Enum<ResponseTypeEQUi>, MyResponseEQUi extends SimpleCommander.FrameOfResponseAbstract<ResponseTypeEQUi>, ParameterEQUi, ResultEQUi>
			extends ExecutorAbortableQueuedAbstract<ResponseTypeEQUi, MyResponseEQUi, ParameterEQUi, ResultEQUi> {
		private final long delay;

		/**
		 * @param delay
		 *            max time in millis to wait for the response
		 * @param abortMode
		 *            whether this executor can abort other executors
		 * @param abortableMode
		 *            whether this executor can be aborted by other executors
		 * @param responseTypesToUse
		 */
		public ExecutorAbortableQueuedInterchangeablyUninterruptableAbstract(final long delay,
				final AbortMode abortMode, final AbortableMode abortableMode,
				final ResponseTypeEQUi... responseTypesToUse) {
			super(abortMode, abortableMode, responseTypesToUse);
			this.delay = delay;
		}

		/**
		 * 
		 * 返回构造时给出的等待响应时长
		 * 
		 */
		public long getMaxTimeWaitingForResponseReceived() {
			return this.delay;
		}

		/**
		 * This variant does not override preExecuteDo, so it clears the queue explicitly, after
		 * the flag reset and registration and before sending.
		 */
		@Override
		public final ResultEQUi execute(final ParameterEQUi para) throws IOException {
			preExecuteDo();
			this.clearReceivedResponses();
			return executeDo(para);
		}

		@Override
		protected final ResultEQUi executeDo(final ParameterEQUi para) throws IOException {
			try {
				send(getFrameBytesToSend(para));
				// Interrupts during the wait do not end it. The interrupt status is set again when
				// receiveUninterruptable returns or throws.
				return processResponse(receiveUninterruptable(this.delay));
			} catch (AbortedException e) {
				// As in the interruptible variant, an abort returns null without calling
				// processResponse.
				e.printStackTrace();
			}
			return null;
		}

		protected abstract byte[] getFrameBytesToSend(ParameterEQUi para);

		/**
		 * 处理收到的响应，超时未收到时参数为null
		 * 
		 * @param myResponse
		 * @return
		 */
		protected abstract ResultEQUi processResponse(MyResponseEQUi myResponse);

	}

	/**
	 *
	 * 自描述帧解析：按顺序组合的帧字段分析器依次分析接收到的数据
	 *
	 */
	public static final class FrameParser {

		public static final class FrameLexicalAnalyzer {
			/**
			 * The analyzers keep the order given, and that order is the order of the fields in the
			 * frame.
			 */
			protected static final FrameLexicalAnalyzer getInstanceOf(
					final FrameFieldAnalyzerAbstract... frameFieldValidators) {
				return new FrameLexicalAnalyzer(frameFieldValidators);
			}
			
			/**
			 * Ordered list of field analyzers. Each one is applied to whatever bytes the previous
			 * ones did not consume.
			 */
			private final ArrayList<FrameFieldAnalyzerAbstract> frameFiledsAnalyzers = new ArrayList<FrameFieldAnalyzerAbstract>();

			private FrameLexicalAnalyzer(final FrameFieldAnalyzerAbstract... frameFieldValidators) {
				super();
				for (int i = 0; i < frameFieldValidators.length; i++) {
					// Gives each analyzer a back-reference so it can look up sibling analyzers
					// through getFrameFieldAnalyzerOf, for example a length field.
					frameFieldValidators[i].setFrameLexicalAnalyzer(this);
					this.frameFiledsAnalyzers.add(frameFieldValidators[i]);
				}
			}

			public final boolean analyze(final List<Byte> receivedData) {
				// Works on a copy, so subList views never alias the caller's list.
				List<Byte> lisinAnalyze = new ArrayList<Byte>();
				lisinAnalyze.addAll(receivedData);
				for (int i = 0; i < this.frameFiledsAnalyzers.size(); i++) {
					// After a match the view moves past the bytes that analyzer claims. With
					// analyzers of 2 and 4 bytes on 10 bytes, the first sees all 10 and the second
					// sees bytes 2 to 9.
					if (this.frameFiledsAnalyzers.get(i).tryAnlyze(lisinAnalyze)) {
						lisinAnalyze = lisinAnalyze.subList(this.frameFiledsAnalyzers.get(i).getRawBytesLength(),
								lisinAnalyze.size());
						continue;
					} else {
						return false;
					}
				}
				// True once every analyzer matches. Bytes left after the last analyzer are not
				// checked.
				return true;
			}

			@SuppressWarnings("unchecked")
			public final <TypeOfFrameFiledAnalyzer> TypeOfFrameFiledAnalyzer getFrameFiledAnalyzerOf(
					final Class<TypeOfFrameFiledAnalyzer> clazz) {
				// Returns the first analyzer that is an instance of the class, and throws
				// IllegalArgumentException when none matches.
				for (int i = 0; i < this.frameFiledsAnalyzers.size(); i++) {
					if (!clazz.isInstance(this.frameFiledsAnalyzers.get(i))) {
						continue;
					}
					return (TypeOfFrameFiledAnalyzer) this.frameFiledsAnalyzers.get(i);

				}
				throw new IllegalArgumentException();
			}

			/**
			 * 基于源数据域工作，注意源数据长度达不到处理字段要求的现象
			 */
			public static abstract class FrameFieldAnalyzerAbstract {
				protected abstract boolean tryAnlyze(List<Byte> bytes2Analyze);

				public abstract byte[] getRawBytes();

				public abstract int getRawBytesLength();

				/**
				 * Set once by the analyzer's constructor. Before that, getFrameFieldAnalyzerOf
				 * would dereference null.
				 */
				FrameLexicalAnalyzer frameLexicalAnalyzer;

				private final void setFrameLexicalAnalyzer(final FrameLexicalAnalyzer frameLexicalAnalyzer) {
					this.frameLexicalAnalyzer = frameLexicalAnalyzer;
				}

				protected final <TypeOfFrameFiledAnalyzer> TypeOfFrameFiledAnalyzer getFrameFieldAnalyzerOf(
						final Class<TypeOfFrameFiledAnalyzer> clazz) {

					return this.frameLexicalAnalyzer.getFrameFiledAnalyzerOf(clazz);
				}

			}

		}

	}

	/**
	 * 响应帧，由按顺序串联的字段自动解析
	 */
	public static abstract class FrameOfResponseParseAutoAbstract<MyResponseFrameAutoParseType>
			extends SimpleCommander.FrameOfResponseAbstract<MyResponseFrameAutoParseType> {
		// first field of the chain
		private ResponseFieldParseAutoAbstract<?> mSof;

		public boolean parse(final List<Byte> bytes2Analysed) {
			// setFiledsByOrder must run first. Without a chain head, parsing is a usage error.
			final ResponseFieldParseAutoAbstract<?> mSof = this.mSof;
			if (mSof == null) {
				throw new IllegalStateException();
			}
			try {
				return mSof.parse(bytes2Analysed);
			} catch (Exception e) {
				// Any exception from the chain is reported as a failed parse instead of
				// propagating.
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * 按顺序设置帧的各字段
		 */
		public FrameOfResponseParseAutoAbstract<MyResponseFrameAutoParseType> setFiledsByOrder(
				final ResponseFieldParseAutoAbstract<?>... fields) {
			// At least one field is required, because the first one becomes the chain head.
			if (fields == null || fields.length == 0) {
				throw new IllegalArgumentException();
			}
			this.mSof = fields[0];
			for (int i = 0; i < fields.length - 1; i++) {
				// Links each field to the next. The last field's next link is not touched here.
				fields[i].setNextFild(fields[i + 1]);
			}
			return this;
		}

		public abstract int getFrameLengthByByte();

		/**
		 * 字段取值为给定的几种等长字节数组之一
		 */
		@Deprecated
		public static final class ResponseFieldParseAutoEnumerateddBytes extends ResponseFieldParseAutoAbstract<byte[]> {
			private byte[] mFiled;
			private final byte[][] mOptionalFields;

			public ResponseFieldParseAutoEnumerateddBytes(final byte[]... optionalFields) {
				// Every option must be non-null, non-empty and the same length as the first, since
				// tryParse reads exactly that many bytes.
				if (optionalFields == null || optionalFields.length == 0) {
					throw new IllegalArgumentException();
				}
				this.mOptionalFields = new byte[optionalFields.length][];
				for (int i = 0; i < optionalFields.length; i++) {
					if (optionalFields[i] == null || optionalFields[i].length == 0) {
						throw new IllegalArgumentException();
					}
					// Options are cloned so callers cannot change them after construction.
					this.mOptionalFields[i] = optionalFields[i].clone();
				}
				final int length = this.mOptionalFields[0].length;
				for (int i = 1; i < optionalFields.length; i++) {
					if (this.mOptionalFields[i].length != length) {
						throw new IllegalArgumentException();
					}
				}
			}

			@Override
			public boolean tryParse(final List<Byte> bytes2Analysed) {
				// Too few bytes is a normal mismatch, not an error.
				if (bytes2Analysed.size() < this.mOptionalFields[0].length) {
					return false;
				}
				// Captures the first N bytes, then accepts when BytesTools.indexOf finds any
				// option in them at a non-negative index.
				this.mFiled = new byte[this.mOptionalFields[0].length];
				for (int i = 0; i < this.mFiled.length; i++) {
					this.mFiled[i] = bytes2Analysed.get(i).byteValue();
				}
				for (int i = 0; i < this.mOptionalFields.length; i++) {
					if (SimpleCommander.BytesTools.indexOf(this.mFiled, this.mOptionalFields[i]) >= 0) {
						return true;
					}
				}
				return false;
			}

			@Override
			public byte[] getInfo() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				return getFieldByBytes();
			}

			@Override
			public int getFieldLengthByByte() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				final byte[] mFiled = this.mFiled;
				if (mFiled == null) {
					throw new IllegalStateException();
				}
				return mFiled.length;
			}

			@Override
			public byte[] getFieldByBytes() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				final byte[] mFiled = this.mFiled;
				if (mFiled == null) {
					throw new IllegalStateException();
				}
				return mFiled.clone();
			}
		}

		/**
		 * 固定长度的字段，内容任意
		 */
		public static final class ResponseFieldParseAutoConstantBytesLength
				extends ResponseFieldParseAutoAbstract<byte[]> {
			private byte[] mFiled;
			private final int mFieldLength;

			public ResponseFieldParseAutoConstantBytesLength(final int mFieldLength) {
				// A zero or negative length is rejected, so this field always consumes at least
				// one byte.
				if (mFieldLength <= 0) {
					throw new IllegalArgumentException();
				}
				this.mFieldLength = mFieldLength;
			}

			@Override
			public boolean tryParse(final List<Byte> bytes2Analysed) {
				// Accepts any content once enough bytes are present. Only the length is checked.
				if (bytes2Analysed.size() < this.mFieldLength) {
					return false;
				}
				// Copies the bytes out of the list, so the stored field no longer depends on the
				// list the caller passed.
				this.mFiled = new byte[this.mFieldLength];
				for (int i = 0; i < this.mFiled.length; i++) {
					this.mFiled[i] = bytes2Analysed.get(i).byteValue();
				}
				return true;
			}

			@Override
			public byte[] getInfo() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				return getFieldByBytes();
			}

			@Override
			public int getFieldLengthByByte() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				final byte[] mFiled = this.mFiled;
				if (mFiled == null) {
					throw new IllegalStateException();
				}
				return mFiled.length;
			}

			@Override
			public byte[] getFieldByBytes() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				final byte[] mFiled = this.mFiled;
				if (mFiled == null) {
					throw new IllegalStateException();
				}
				return mFiled.clone();
			}
		}

		/**
		 * 内容固定的字段
		 */
		public static final class ResponseFieldParseAutoConstantBytes extends ResponseFieldParseAutoAbstract<byte[]> {
			private final byte[] mFiled;

			public ResponseFieldParseAutoConstantBytes(final byte... constantBytes) {
				// A null argument gives an empty constant. That field matches any input, including
				// an empty one, and consumes no bytes, so the next field starts at the same
				// position.
				if (constantBytes == null) {
					this.mFiled = new byte[0];
				} else {
					this.mFiled = constantBytes.clone();
				}
			}

			@Override
			public final boolean tryParse(final List<Byte> bytes2Analysed) {
				if (bytes2Analysed.size() < this.mFiled.length) {
					return false;
				}
				// Compares byte by byte against the constant and fails on the first difference.
				// Bytes after the constant are left for the next field.
				for (int i = 0; i < this.mFiled.length; i++) {
					if (bytes2Analysed.get(i).byteValue() != this.mFiled[i]) {
						return false;
					}
				}
				return true;
			}

			@Override
			public final byte[] getInfo() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				return getFieldByBytes();
			}

			@Override
			public final int getFieldLengthByByte() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				return this.mFiled.length;
			}

			@Override
			public final byte[] getFieldByBytes() {
				if (!this.isParsed) {
					throw new IllegalStateException("not parsed");
				}
				return this.mFiled.clone();
			}
		}

		/**
		 * Fields form a singly linked chain through nxt. Each field consumes its prefix and passes
		 * the rest to the next one.
		 */
		public static abstract class ResponseFieldParseAutoAbstract<MyFieldInfo> extends ResponseFieldParseAbstract<MyFieldInfo> {
			ResponseFieldParseAutoAbstract<?> nxt;
			/**
			 * Set only after this field and every field after it have parsed. The getters throw
			 * until then.
			 */
			boolean isParsed = false;

			public ResponseFieldParseAutoAbstract() {
				super();
			}

			/**
			 * parses this field, then the following fields on the remaining
			 * bytes
			 */
			@Override
			final boolean parse(final List<Byte> bytes2Analysed) {
				try {
					// Reset first, so a failed reparse does not leave results from an earlier
					// successful parse marked as valid.
					this.isParsed = false;
					if (this.tryParse(bytes2Analysed)) {
						// Set before asking for the field length, because getFieldLengthByByte
						// throws while isParsed is false.
						this.isParsed = true;
						if (this.nxt != null) {
							// This field ends up parsed only if the rest of the chain parses too.
							// For example, a 1-byte constant followed by a 3-byte field on 5 bytes
							// matches byte 0, and the next field sees 4 bytes and takes 3.
							this.isParsed = this.nxt.parse(
									bytes2Analysed.subList(this.getFieldLengthByByte(), bytes2Analysed.size()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions anywhere further down the chain make this field report failure
					// instead of propagating.
					this.isParsed = false;
				}
				return this.isParsed;
			}

			/**
			 * Returns the field it was given, so calls can be chained in order.
			 */
			final <NextResponseFieldAutoParse extends ResponseFieldParseAutoAbstract<?>> NextResponseFieldAutoParse setNextFild(
					final NextResponseFieldAutoParse nxt) {
				this.nxt = nxt;
				return nxt;
			}

			public abstract boolean tryParse(List<Byte> bytes2Analysed);
		}

		private static abstract class ResponseFieldParseAbstract<MyFieldInfo> extends ResponseFieldAbstract<MyFieldInfo> {

			private ResponseFieldParseAbstract() {
				super();
			}

			abstract boolean parse(List<Byte> bytes2Analysed);

		}

		private static abstract class ResponseFieldAbstract<MyFieldInfo> extends FrameFieldAbstract<MyFieldInfo> {

			abstract public MyFieldInfo getInfo();

		}

		/**
		 * 从字节层次描述字段：字段长度和字段字节
		 *
		 * @param <MyFieldInfo>
		 */
		private static abstract class FrameFieldAbstract<MyFieldInfo> {
			FrameFieldAbstract() {
			}

			/**
			 * Concatenates each field's bytes in argument order. Fields that are not parsed throw
			 * from getFieldByBytes, which ends the assembly.
			 */
			protected static byte[] assembleBytesFromAllFields(final FrameFieldAbstract<?>... fields) {
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				for (int i = 0; i < fields.length; i++) {
					try {
						byteArrayOutputStream.write(fields[i].getFieldByBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return byteArrayOutputStream.toByteArray();
			}

			/**
			 * Response fields return a copy of their bytes, so callers cannot change the parsed
			 * content.
			 */
			abstract public byte[] getFieldByBytes();

			/**
			 * should return frame length affect by the bytes<br/>
			 * measure by byte
			 * 
			 * @return
			 */
			abstract public int getFieldLengthByByte();

		}
	}
}
