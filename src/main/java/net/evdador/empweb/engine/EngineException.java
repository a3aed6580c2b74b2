package net.evdador.empweb.engine;

/**
 * The engine's checked exception, thrown by a process that cannot go on.
 */
public class EngineException extends Exception {
	/**
	 * Kept at 1: the exception adds no state of its own to serialize.
	 */
	private static final long serialVersionUID= 1L;
}
