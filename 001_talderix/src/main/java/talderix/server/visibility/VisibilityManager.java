/*
 * Keeps each role's clients informed about which units and grid cells they can see. A role sees
 * what its observing units see: other units inside a circle of a unit's range, and grid cells
 * inside per-row vision spans taken from the unit type. The move and delete handlers first send
 * unit messages, then adjust alien-unit visibility through the unit manager's activate and
 * deactivate calls, then gather the cells that enter or leave sight into one batch per role.
 * startGame sends the initial snapshot while holding three queue locks, and god's-eye roles skip
 * every test and receive all units and cells.
 */
package talderix.server.visibility;

import talderix.server.actionprocessor.ActionProcessor;
import talderix.server.automaton.AutomatonMap;
import talderix.server.core.ActionDefinition;
import talderix.server.core.Client;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.core.UnitType;
import talderix.server.qmanager.QManager;
import talderix.server.unitmanager.UnitManager;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Class to manage visibility.
 *
 */
public class VisibilityManager
{
	/**
	 * Role names fetched once in the constructor and never refetched; updateAutomatonState
	 * iterates exactly this array.
	 */
	private String[] roles;

	/**
	 * Grid of automata whose bounds clip every vision span and whose current colours are sent to
	 * clients.
	 */
	private AutomatonMap automatonMap;

	/**
	 * Sink for all outgoing messages; every call names the role that should receive it.
	 */
	private Client client;

	/**
	 * Source of per-role unit sets, ranges and god's-eye flags, and of the activate/deactivate
	 * calls whose boolean results decide which unit messages are sent.
	 */
	private UnitManager unitManager;

	/**
	 * Constructor for VisibilityManager.
	 * @param automatonMap 	AutomatonMap instance.
	 * @param client 		Client instance.
	 * @param unitManager 	UnitManger instance.
	 */
	public VisibilityManager(AutomatonMap automatonMap, Client client,
							 UnitManager unitManager)
	{
		this.automatonMap = automatonMap;
		this.client = client;
		this.unitManager = unitManager;
		roles = unitManager.getRoles();
	}

	/**
	 * Tests wether <code>role</code> overlooks <code>(x, y)</code>.</br>
	 * @param role 	name of the role
	 * @param x 	x coordinate to test
	 * @param y 	y coordinate to test
	 */
	public boolean canSeePosition(String role, double x, double y)
	{
		Iterator it = unitManager.getObservingUnits(role).iterator();
		while (it.hasNext())
		{
			Unit u = (Unit)it.next();
			UnitType ut = u.getUnitType();
			double dx = (u.getX() - x);
			double dy = (u.getY() - y);

			// Inclusive circle test on squared distances, which avoids a square root; a unit at
			// (0,0) with range square 25 sees (3,4), since 9 + 16 = 25.
			if ((dx * dx + dy * dy <= ut.getRangeSquare()))
			{
				return true;
			}
		}
		// Reached when no observer is in range, including when the role has no observing units.
		return false;
	}

	/**
	 * Updates visibility information of the automaton at
	 * position <code>(x, y)</code>.</br>
	 * This is done for all roles overlooking (x, y).
	 * @param x 		x coordinate of the automaton
	 * @param y 		y coordinate of the automaton
	 * @param color 	new color for the automaton
	 */
	public void updateAutomatonState(int x, int y, Color color)
	{
		for (int i = 0; i < roles.length; ++i)
		{
			// God's-eye roles receive every change; other roles only when one of their observing
			// units sees the cell.
			if (unitManager.isGodseye(roles[i]) || canSeeAutomaton(roles[i], x, y))
			{
				client.automatonHasState(roles[i], x, y, color);
			}
		}
	}

	/**
	 * Tests whether <code>role</code> overlooks <code>(x, y)</code>.</br>
	 * Does not consider the unit <code>unit_ex</code>.</br>
	 * @param role 		name of role
	 * @param x 		x coordinate
	 * @param y 		y coordinate
	 * @param unit_ex 	unit to be excluded
	 * @return          true, if (x, y) is observable for <code>role</code>
	 */
	public boolean canSeeAutomaton(String role, int x, int y, Unit unit_ex)
	{
		Collection<Unit> units = unitManager.getObservingUnits(role);
		Iterator<Unit> it = units.iterator();

		while (it.hasNext())
		{
			Unit u = it.next();
			// Exclusion compares references, so passing null excludes no unit.
			if (u != unit_ex && u.canSeeAutomatonAtPosition(x, y))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests whether <code>role</code> overlooks <code>(x, y)</code>.</br>
	 * @param role 	name of role
	 * @param x 	x coordinate
	 * @param y 	y coordinate
	 * @return true, if (x, y) is observable for <code>role</code>
	 */
	public boolean canSeeAutomaton(String role, int x, int y)
	{
	    return canSeeAutomaton(role, x, y, null);
	}

	/**
	 * Tests whether the unit <code>unit_test</code> is observable for
	 * the <code>role</code>.</br>
	 * Does not consider the unit <code>unit_ex</code>.</br>
	 * @param role 		name of role
	 * @param unit_test unit to be tested for overlooking
	 * @param unit_ex 	unit to be excluded
	 * @return true, if <code>unit_test</code> is observable for <code>role</code>
	 */
	public boolean canSeeUnit(String role, Unit unit_test, Unit unit_ex)
	{
		Collection<Unit> units = unitManager.getObservingUnits(role);
		Iterator<Unit> it = units.iterator();
		// The tested unit's coordinates are read once and checked against each observer's circle,
		// skipping unit_ex, which answers whether the role would still see unit_test without that
		// unit.
		double x = unit_test.getX();
		double y = unit_test.getY();
		while (it.hasNext())
		{
			Unit u = it.next();
			if (u != unit_ex)
			{
				UnitType ut = u.getUnitType();
				double dx = (u.getX() - x);
				double dy = (u.getY() - y);
				if ((dx * dx + dy * dy <= ut.getRangeSquare()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Update all unit visibilities that are involved by moving unit u from
	 * (x1, y1) to (x2, y2).
	 * @param u 	Unit to be moved
	 * @param x1 	old x coordinate
	 * @param y1 	old y coordinate
	 * @param x2 	new x coordinate
	 * @param y2 	new y coordinate
	 */
	public void updateUnitPosition(Unit u, double x1, double y1, double x2, double y2)
	{
		int handle = u.getHandle();
		// The range comes from the unit manager and is squared here rather than read through
		// getRangeSquare; it is also the half-height of the vision footprint scanned below.
		int range = unitManager.getRange(u);
		double rangeSquare = range*range;
		String[] observingRoles = unitManager.getRolesObservingUnit(u);
		String[] alienRoles = unitManager.getRolesAlienToUnit(u);
		Set<String> gods = unitManager.getGodsEyeRoles();
		// God's-eye roles only get the move and take part in no visibility work.
		for (String god : gods)
		{
			client.unitMoved(god, handle, x2, y2);
		}
		for (int i = 0; i < observingRoles.length; ++i)
		{
			String role = observingRoles[i];
			// Roles observing u see it move, then u's circle at the new position decides which of
			// their alien units appear or vanish.
			client.unitMoved(role, handle, x2, y2);
			Collection<Unit> units = unitManager.getAlienUnits(role);
			Iterator<Unit> it = units.iterator();
			while (it.hasNext())
			{
				Unit alien = it.next();
				double dx = (x2 - alien.getX());
				double dy = (y2 - alien.getY());
				// An alien inside u's new circle is announced only when activateUnit returns true,
				// without action sets or properties.
				if ((dx * dx + dy * dy <= rangeSquare))
				{
					if (unitManager.activateUnit(role, alien))
					{
						client.unitVisible(role, alien.getHandle(), alien.getName(),
										   alien.getUnitType().getName(),
										   alien.getX(), alien.getY(), null, null,
										   null);
					}
				}
				else
				{
					// An alien outside u's new circle stays shown if another observer of the role
					// still covers it; otherwise it is hidden when deactivateUnit returns true.
					if (!canSeeUnit(role, alien, u))
					{
						if (unitManager.deactivateUnit(role, alien))
						{
							client.unitInvisible(role, alien.getHandle());
						}
						continue;
					}
				}
			}
		}

		for (int i = 0; i < alienRoles.length; ++i)
		{
			String role = alienRoles[i];
			// canSeeUnit tests u at the position u itself reports, not at (x2, y2); a true
			// activateUnit result sends a full unitVisible, otherwise only the move is sent.
			if (canSeeUnit(role, u, null))
			{
				if (unitManager.activateUnit(role, u))
				{
					client.unitVisible(role, u.getHandle(), u.getName(),
									   u.getUnitType().getName(), u.getX(),
									   u.getY(), null, null, null);
				}
				else
				{
					client.unitMoved(role, u.getHandle(), x2, y2);
				}
			}
			else
			{
				// Out of sight: hidden only when deactivateUnit returns true.
				if (unitManager.deactivateUnit(role, u))
				{
					client.unitInvisible(role, u.getHandle());
				}
			}
		}

		// Cell coordinates come from truncation, which rounds toward zero, so both 0.9 and -0.5
		// become 0.
		int ix1 = (int)x1;
		int iy1 = (int)y1;
		int ix2 = (int)x2;
		int iy2 = (int)y2;

		UnitType ut = u.getUnitType();
		// vs[k] and ve[k] are x offsets of the first and last seen cell in footprint row k, where
		// row k is y = centre - range + k, so the arrays cover 2*range+1 rows.
		int[] vs = ut.getVisionStart();
		int[] ve = ut.getVisionStop();
		// Negative when the unit moved to a larger y; the old and new footprints are then scanned
		// together top to bottom in three bands: rows only in the upper footprint, rows in both,
		// rows only in the lower one.
		int diff = iy1 - iy2;

		for (String role : (Set<String>) u.getObservers())
		{
			// A copy, so removing u leaves the unit manager's set untouched; cells that any
			// remaining unit sees are never reported.
			Set<Unit> otherUnits = new HashSet<Unit>(unitManager.getObservingUnits(role));
			otherUnits.remove(u);
			Unit[] unit_arr = otherUnits.toArray(new Unit[0]);
			// index1 walks rows of the old footprint and index2 rows of the new one; each advances
			// only in bands where its footprint has rows.
			int index1 = 0;
			int index2 = 0;
			LinkedList<Point> newVisible = new LinkedList<Point>();
			LinkedList<Point> newInvisible = new LinkedList<Point>();
			int row;
			int y;
			int start;
			int end;
			int x;
			int j;
			boolean isOverlooked;

			// Moving down: the first -diff rows from iy1 - range belong only to the old footprint
			// and go dark; with range 2, iy1 10 and iy2 11, diff is -1 and only row 8 is scanned,
			// using vs[0] and ve[0].
			if (diff < 0)
			{
			    row = iy1 - range;
			    for (int k=0; k < -diff; ++k)
			    {
				// Rows off the map are skipped but still advance row and index, keeping the
				// footprint rows aligned.
				if(row >= 0 && row < automatonMap.getYBound())
				{
				    y = row;
				    start = vs[index1]+ix1;
				    end = ve[index1]+ix1;
				    if(start < 0)
				    {
					start = 0;
				    }
				    if(end >= automatonMap.getXBound())
				    {
					end = automatonMap.getXBound() - 1;
				    }
				    for(x = start; x <= end; ++x)
				    {
					isOverlooked = false;
					for(j = 0; j < unit_arr.length; ++j)
					{
					    if(unit_arr[j].canSeeAutomatonAtPosition(x, y))
					    {
						isOverlooked = true;
						break;
					    }
					}
					// A cell leaves view only if no other observing unit of the role sees it.
					if(!isOverlooked)
					{
					    newInvisible.add(new Point(x, y));
					}
				    }
				}
				++row;
				++index1;
			    }
			}
			else
			{
			    // Moving up or not vertically: the first diff rows from iy2 - range belong only to
			    // the new footprint and become visible; with diff 0 this loop and its counterpart
			    // below run zero times.
			    row = iy2 - range;
			    for (int k = 0; k < diff; ++k)
			    {
				if(row >= 0 && row < automatonMap.getYBound())
				{
				    y = row;
				    start = vs[index2]+ix2;
				    end = ve[index2]+ix2;
				    if(start < 0)
				    {
					start = 0;
				    }
				    if(end >= automatonMap.getXBound())
				    {
					end = automatonMap.getXBound() - 1;
				    }
				    for(x = start; x <= end; ++x)
				    {
					isOverlooked = false;
					for(j = 0; j < unit_arr.length; ++j)
					{
					    if(unit_arr[j].canSeeAutomatonAtPosition(x, y))
					    {
						isOverlooked = true;
						break;
					    }
					}
					if(!isOverlooked)
					{
					    newVisible.add(new Point(x, y));
					}
				    }
				}
				++row;
				++index2;
			    }
			}

			// Rows shared by both footprints; in the example 2*2+1-1 = 4 rows, 9 to 12, with
			// index1 starting at 1 and index2 at 0.
			int num_intersection = 2*range+1 - (Math.abs(diff));

			for (int k = 0; k < num_intersection; ++k)
			{
			    if(row >= 0 && row < automatonMap.getYBound())
			    {
				y = row;
				int start1 = vs[index1]+ix1;
				int end1 = ve[index1]+ix1;
				int start2 = vs[index2]+ix2;
				int end2 = ve[index2]+ix2;
				if(start1 < 0)
				{
				    start1 = 0;
				}
				if(end1 >= automatonMap.getXBound())
				{
				    end1 = automatonMap.getXBound() - 1;
				}
				if(start2 < 0)
				{
				    start2 = 0;
				}
				if(end2 >= automatonMap.getXBound())
				{
				    end2 = automatonMap.getXBound() - 1;
				}
				LinkedList<Point> newCell1;
				LinkedList<Point> newCell2;
				// Each shared row compares the old span [start1,end1] with the new span
				// [start2,end2]; [start,end] is filled into newCell1 and start1/end1 are reused as
				// the second range for newCell2, so cells in both spans are never scanned.
				if (start2 < start1)
				{
				    // The new span starts further left, so start2..start1-1 becomes visible; the
				    // right remainder belongs to whichever span ends later.
				    newCell1 = newVisible;
				    if (start1 < end2)
				    {
					start = start2;
					end = start1 - 1;
					if (end2 < end1)
					{
					    newCell2 = newInvisible;
					    start1 = end2+1;
					}
					else
					{
					    newCell2 = newVisible;
					    start1 = end1+1;
					    end1 = end2;
					}
				    }
				    else
				    {
					// Disjoint spans with the new one on the left: the whole new span turns
					// visible and the whole old one dark, and a single shared cell where end2 ==
					// start1 is dropped from both.
					newCell1 = newVisible;
					newCell2 = newInvisible;
					start = start2;
					end = end2;
					if(end2 == start1)
					{
					    --end;
					    ++start1;
					}
				    }
				}
				else
				{
				    // The old span starts at or left of the new one, so start1..start2-1 goes
				    // dark, an empty range when starts are equal; old 3..7 and new 5..9 give dark
				    // 3..4 and, since 7 < 9, visible 8..9.
				    newCell1 = newInvisible;
				    if (start2 < end1)
				    {
					start = start1;
					end = start2 - 1;
					if (end1 < end2)
					{
					    newCell2 = newVisible;
					    start1 = end1+1;
					    end1 = end2;
					}
					else
					{
					    newCell2 = newInvisible;
					    start1 = end2+1;
					}
				    }
				    else
				    {
					// Disjoint spans with the old one on the left, handled the same way mirrored.
					newCell1 = newInvisible;
					newCell2 = newVisible;
					start = start1;
					end = end1;
					start1 = start2;
					end1 = end2;
					if(end == start1)
					{
					    --end;
					    ++start1;
					}
				    }
				}
				for (x = start; x <= end; ++x)
				{
				    isOverlooked = false;
				    for (j = 0; j < unit_arr.length; ++j)
				    {
					if (unit_arr[j].canSeeAutomatonAtPosition(x, y))
					{
					    isOverlooked = true;
					    break;
					}
				    }
				    if (!isOverlooked)
				    {
					newCell1.add(new Point(x, y));
				    }
				}
				for(x = start1; x <= end1; ++x)
				{
				    isOverlooked = false;
				    for (j = 0; j < unit_arr.length; ++j)
				    {
					if (unit_arr[j].canSeeAutomatonAtPosition(x, y))
					{
					    isOverlooked = true;
					    break;
					}
				    }
				    if (!isOverlooked)
				    {
					newCell2.add(new Point(x, y));
				    }
				}
			    }
			    // Indexes advance for off-map rows too, so both footprints stay row-aligned.
			    ++index1;
			    ++index2;
			    ++row;
			}

			// Moving down: the last -diff rows belong only to the new footprint and become
			// visible; in the example row 13, read with index2 4.
			if (diff < 0)
			{
			    for (int k = 0; k < -diff; ++k)
			    {
				if(row >= 0 && row < automatonMap.getYBound())
				{
				    y = row;
				    start = vs[index2]+ix2;
				    end = ve[index2]+ix2;
				    if(start < 0)
				    {
					start = 0;
				    }
				    if(end >= automatonMap.getXBound())
				    {
					end = automatonMap.getXBound() - 1;
				    }
				    for(x = start; x <= end; ++x)
				    {
					isOverlooked = false;
					for(j = 0; j < unit_arr.length; ++j)
					{
					    if(unit_arr[j].canSeeAutomatonAtPosition(x, y))
					    {
						isOverlooked = true;
						break;
					    }
					}
					if(!isOverlooked)
					{
					    newVisible.add(new Point(x, y));
					}
				    }
				}
				++row;
				++index2;
			    }
			}
			else
			{
			    // Moving up: the last diff rows belong only to the old footprint and go dark,
			    // continuing with index1.
			    for (int k = 0; k < diff; ++k)
			    {
				if(row >= 0 && row < automatonMap.getYBound())
				{
				    y = row;
				    start = vs[index1]+ix1;
				    end = ve[index1]+ix1;
				    if(start < 0)
				    {
					start = 0;
				    }
				    if(end >= automatonMap.getXBound())
				    {
					end = automatonMap.getXBound() - 1;
				    }
				    for(x = start; x <= end; ++x)
				    {
					isOverlooked = false;
					for(j = 0; j < unit_arr.length; ++j)
					{
					    if(unit_arr[j].canSeeAutomatonAtPosition(x, y))
					    {
						isOverlooked = true;
						break;
					    }
					}
					if(!isOverlooked)
					{
					    newInvisible.add(new Point(x, y));
					}
				    }
				}
				++index1;
				++row;
			    }
			}

			// Dark cells go first, even when the list is empty; colorList is built in newVisible's
			// order, so points and colours pair up by position.
			client.automatonsInvisible(role, newInvisible);
			LinkedList<Color> colorList = new LinkedList<Color>();
			for (Iterator<Point> it = newVisible.iterator(); it.hasNext(); )
			{
			    Point p = it.next();
			    colorList.add(automatonMap.getAutomaton(p.x, p.y).getCurrentColor());
			}
			client.automatonsHasState(role, newVisible, colorList);
		}
	}

	/**
	 * Delete unit from the game.
	 * Update unit visibility and automaton visibility that is involved by the
	 * deletion.
	 * @param u a unit
	 */
	public void deleteUnit(Unit u, double x0, double y0)
	{
		int handle = u.getHandle();

		int range = unitManager.getRange(u);
		double rangeSquare = range * range;

		// Role lists are taken before any message goes out.
		String[] observingRoles = unitManager.getRolesObservingUnit(u);
		String[] alienRoles = unitManager.getRolesAlienToUnit(u);
		Set<String> gods = unitManager.getGodsEyeRoles();
		// God's-eye roles only learn of the deletion.
		for (String role : gods)
		{
			client.unitDeleted(role, handle);
		}
		for (int i = 0; i < observingRoles.length; ++i)
		{
			String role = observingRoles[i];
			client.unitDeleted(role, handle);

			LinkedList<Point> invisibleCells = new LinkedList<Point>();
			Collection<Unit> units = unitManager.getAlienUnits(role);
			for (Unit alien : units)
			{
				// With &&, deactivation is attempted only for aliens that no other observer of
				// this role covers, and unitInvisible follows only when it returns true.
				if ((!canSeeUnit(role, alien, u)) &&
					(unitManager.deactivateUnit(role, alien)))
				{
					client.unitInvisible(role, alien.getHandle());
				}
			}

			// The footprint is scanned at (x0, y0), the position passed in, not at the unit's
			// stored coordinates.
			int ix = (int)x0;
			int iy = (int)y0;

			int[] vs = u.getUnitType().getVisionStart();
			int[] ve = u.getUnitType().getVisionStop();

			// Rows iy-range to iy+range use vs[j] and ve[j]; rows off the map are skipped, as are
			// rows whose span lies wholly left or right of it.
			int y = iy-range;
			for (int j = 0; j < 2 * range + 1; ++j, ++y)
			{
				if(y >= 0 && y < automatonMap.getYBound())
				{
					int start = vs[j]+ix;
					int end = ve[j]+ix;
					if(start < 0)
					{
						start = 0;
					}
					else if(start >= automatonMap.getXBound())
					{
						continue;
					}
					if(end < 0)
					{
						continue;
					}
					if(end >= automatonMap.getXBound())
					{
						end = automatonMap.getXBound() - 1;
					}
					for(int x = start; x <= end; ++x)
					{
						// A cell goes dark when no observing unit of the role other than u sees
						// it.
						if(!canSeeAutomaton(role, x, y, u))
						{
							invisibleCells.add(new Point(x, y));
						}
					}
				}
			}
			// Sent only when at least one cell went dark.
			if(!invisibleCells.isEmpty())
			{
				client.automatonsInvisible(role, invisibleCells);
			}
		}

		for (int i = 0; i < alienRoles.length; ++i)
		{
			// Alien roles hear of the deletion only when deactivateUnit returns true for u.
			if (unitManager.deactivateUnit(alienRoles[i], u))
			{
				client.unitDeleted(alienRoles[i], handle);
			}
		}
	}

	/**
	 * Sends the visible parts of the game to the client.
	 * @param role	role of the client
	 */
	public void startGame(String role)
	{
		LinkedList<Point> cells = new LinkedList<Point>();
		LinkedList<Color> colors = new LinkedList<Color>();
		QManager qManager = ReferenceHolder.getQManager();
		ActionProcessor actionProcessor =
			ReferenceHolder.getActionProcessor();
		// All three queues stay locked while the snapshot is built, so other threads synchronizing
		// on any of them wait until it is sent; code taking these locks together must use this
		// same order to avoid deadlock.
		synchronized (qManager.getAutomatonQueue())
		{
			synchronized(qManager.getAutomatonEventQueue())
			{
				synchronized (actionProcessor.getActionQueue())
				{
					// God's-eye roles get the full map instead, still under the locks.
					if (unitManager.isGodseye(role))
					{
						startGodsEyeGame(role);
						return;
					}
					Collection<Unit> units = unitManager.getObservingUnits(role);
					for (Unit u : units)
					{
						UnitType ut = u.getUnitType();
						// The commanding role gets usable and blocked action sets; blocked names
						// are resolved through the unit type and removed from the usable copy.
						if (role.equals(u.getCommander()))
						{
							Set<ActionDefinition> actionDefs = 
								new HashSet<ActionDefinition>(ut.getActionDefinitions());
							Set<ActionDefinition> blockedActions = new HashSet<ActionDefinition>();
							for (String action : (Set<String>) u.getBlockedActions())
							{
								ActionDefinition def = 
									ut.getActionDefinition(action);
								blockedActions.add(def);
								actionDefs.remove(def);
							}
							unitManager.activateUnit(role, u);
							client.unitVisible(role, u.getHandle(),
											   u.getName(),
											   u.getUnitType().getName(),
											   u.getX(), u.getY(), 
											   actionDefs, blockedActions,
											   u.getProperties());
						}
						else
						{
							// Observed units the role does not command are sent with properties
							// but no action sets.
							unitManager.activateUnit(role, u);
							client.unitVisible(role, u.getHandle(),
											   u.getName(),
											   u.getUnitType().getName(),
											   u.getX(), u.getY(), null,
											   null, u.getProperties());
						}
						// Each observing unit's footprint cells are appended with their current
						// colour; overlapping footprints add the same cell more than once, as
						// nothing removes duplicates.
						int ix = u.getIntX();
						int iy = u.getIntY();

						int range = ut.getRange();
						int[] vs = ut.getVisionStart();
						int[] ve = ut.getVisionStop();

						int y = iy-range;
						for (int j = 0; j < 2 * range + 1; ++j, ++y)
						{
							if(y >= 0 && y < automatonMap.getYBound())
							{
								int start = vs[j]+ix;
								int end = ve[j]+ix;
								if(start < 0)
								{
									start = 0;
								}
								else if(start >= automatonMap.getXBound())
								{
									continue;
								}
								if(end < 0)
								{
									continue;
								}
								if(end >= automatonMap.getXBound())
								{
									end = automatonMap.getXBound() - 1;
								}
								for(int x = start; x <= end; ++x)
								{
									cells.add(new Point(x, y));
									colors.add(automatonMap.getAutomaton(x, y).getCurrentColor());
								}
							}
						}
					}
					// One batch covering all observing units, sent before any alien unit.
					client.automatonsHasState(role, cells, colors);
					// An alien unit is announced when it lies inside the circle of any observing
					// unit, with the range squared from getRange; these announcements carry no
					// properties.
					units = unitManager.getAlienUnits(role);
					for (Unit ua : units)
					{
						Iterator<Unit> it = unitManager.getObservingUnits(role).iterator();
						boolean observable = false;
						while (it.hasNext())
						{
							Unit u = it.next();
							UnitType ut = u.getUnitType();
							double rangeSquare = ut.getRange() * ut.getRange();
							double dx = (ua.getX() - u.getX());
							double dy = (ua.getY() - u.getY());
							if ((dx * dx + dy * dy <= rangeSquare))
							{
								observable = true;
								break;
							}
						}
						if (observable)
						{
							unitManager.activateUnit(role, ua);
							client.unitVisible(role, ua.getHandle(),
											   ua.getName(),
											   ua.getUnitType().getName(),
											   ua.getX(), ua.getY(), null,
											   null, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the visible parts of the game to the Gods Eye client.
	 * @param role role of the Gods Eye client
	 */
	private void startGodsEyeGame(String role)
	{
		// Every unit not destroyed is activated and sent with its properties but no action sets.
		Collection<Unit> units = unitManager.getAllUnits();
		for (Unit u : units)
		{
			if (!u.isDestroyed())
			{
				unitManager.activateUnit(role, u);
				client.unitVisible(role, u.getHandle(),
								   u.getName(),
								   u.getUnitType().getName(),
								   u.getX(), u.getY(), null, null,
								   u.getProperties());
			}
		}
		LinkedList<Point> cells = new LinkedList<Point>();
		LinkedList<Color> colors = new LinkedList<Color>();
		// The whole grid row by row; a 3 by 2 map sends (0,0),(1,0),(2,0),(0,1),(1,1),(2,1),
		// colours in the same order.
		for (int y = 0; y < automatonMap.getYBound(); ++y)
		{
			for (int x = 0; x < automatonMap.getXBound(); ++x)
			{
				cells.add(new Point(x, y));
				colors.add(automatonMap.getAutomaton(x, y).getCurrentColor());
			}
		}
		client.automatonsHasState(role, cells, colors);
	}

	/**
	 * Fills range_sq with j*j for j from -200 to 199, then runs a squaring loop args[0] times
	 * without touching any manager state; args[0] must hold an integer, or parseInt throws
	 * NumberFormatException, and an empty args array fails on the index.
	 */
	public static void main(String[] args)
	{
		int range = 200;
		int[] range_sq = new int[2*range+1];
		int i = 0;
		for (int j = -range; j < range; ++j)
		{
			range_sq[i] = j*j;
			++i;
		}
		int k = Integer.parseInt(args[0]);
		int m;
		for (int j = 0; j < k; ++ j)
		{
			for (m = -range; m <= range; ++m)
			{
				int sq = m*m;
			}
		}
	}
}
