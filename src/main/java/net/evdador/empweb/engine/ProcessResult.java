package net.evdador.empweb.engine;

/**
 * What a process tells the engine: whether it succeeded, and its message if any.
 */
public class ProcessResult {
	private final EngineResult.Msg msg;
	private final boolean success;

	// The second argument is what the process hands back beside its message; no part here reads it
	public ProcessResult(EngineResult.Msg msg, Object yield, boolean success) {
		this.msg= msg;
		this.success= success;
	}

	public ProcessResult(boolean success) {
		// Leaves the message null, so getMsg callers must check for null before reading texts.
		this(null, null, success);
	}

	public EngineResult.Msg getMsg() {
		return msg;
	}

	public boolean isSuccess() {
		return success;
	}
}
