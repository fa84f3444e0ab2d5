package talderix.server.automaton;

/**
 * Return from the <code>Automaton</code> that queues nothing.
 */
public class AutomatonReturnNoAction extends AutomatonReturn {
}
