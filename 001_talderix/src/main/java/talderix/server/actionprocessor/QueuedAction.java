package talderix.server.actionprocessor;

import talderix.server.core.Action;

/**
 *This is the object being queued in the action queue of ActionProcessor.
 * It's a simple QueuedAction object holding:
 * <ul>
 * <li>The role the action came from
 * <li>An absolute time to execute
 * <li>The actual action instance
 *</ul>
 */
public class QueuedAction implements Comparable {

  private Action action;
  private String fromRole;
  private long absoluteTimeToExecute;

  public QueuedAction(String role, Action a, long t) {
    fromRole = role;
    action = a;
    absoluteTimeToExecute = t;
  }

  /**
   * This changes the sort key, so call it only while the object is outside the queue.
   */
  public void setTimeToExecute(long t) {
    absoluteTimeToExecute = t;
  }

  public Action getAction() {
    return action;
  }

  public String getFromRole() {
    return fromRole;
  }

  public long getTimeToExecute() {
    return absoluteTimeToExecute;
  }

  /**
   * Equality follows the same relation which is used to sort the
   * actions in the TreeSet of QueuedAction objects.
   */
  public boolean equals(Object oa) {
    // Matches compareTo, so a TreeSet treats entries with equal time and handle as one.
    return (compareTo(oa) == 0);
  }

  /**
   * The ordering relation using the absoluteTimeToExecute as first priority,
   * and the actionHandle as second.
   */
  public int compareTo(Object oa) {
    // This object sorts after anything that is not a QueuedAction.
    if (!(oa instanceof QueuedAction)) {
      return 1;
    }
    else {
      QueuedAction qa = (QueuedAction) oa;

      // Compare absolute wake-up times
      if (absoluteTimeToExecute != qa.getTimeToExecute()) {
        // For example, time 100 against 200 gives -1; at equal times, handles 4 against 7 also
        // give -1.
        return (absoluteTimeToExecute < qa.getTimeToExecute() ? -1 : 1);
      }

      // Compare action handles
      if (action.getActionHandle() != qa.getAction().getActionHandle()) {
        return (action.getActionHandle() < qa.getAction().getActionHandle() ? -1 : 1);
      }

      return 0;
    }
  }

}
