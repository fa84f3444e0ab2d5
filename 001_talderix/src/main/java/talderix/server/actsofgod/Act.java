package talderix.server.actsofgod;

import talderix.server.automaton.AutomatonEvent;

/**
 * An act of God: an event at a position, due at an absolute time in milliseconds. Acts sort by
 * time, the earliest first; two acts due at the same time sort in the order they were made, so
 * that two different acts are never equal.
 */
public class Act implements Comparable {
	private static long count = 0;

	private AutomatonEvent act;
	private double x, y;
	private long time;
	private long number;

	public Act(AutomatonEvent act, double x, double y, long time) {
		this.act = act;
		this.x = x;
		this.y = y;
		this.time = time;
		synchronized (Act.class) {
			number = count++;
		}
	}

	public AutomatonEvent getAct() {
		return act;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public long getTime() {
		return time;
	}

	public int compareTo(Object o) {
		Act other = (Act) o;
		if (time != other.time)
			return time < other.time ? -1 : 1;
		if (number != other.number)
			return number < other.number ? -1 : 1;
		return 0;
	}
}
