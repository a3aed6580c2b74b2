package net.evdador.empweb.engine;

/**
 * A step that the engine runs inside a loan or reservation transaction.
 */
public interface Process {
	/**
	 * A process can refuse by returning an unsuccessful result with a message rather than by
	 * throwing.
	 */
	public ProcessResult execute(TransactionContext tc) throws EngineException, Exception;
}
