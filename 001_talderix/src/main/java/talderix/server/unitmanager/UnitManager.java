package talderix.server.unitmanager;

import talderix.server.automaton.AutomatonMap;
import talderix.server.core.Unit;
import talderix.server.core.UnitType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Basically, a wrapper for names and handles of units so they can be used 
 * in a compact, convenient version that is easy and fast to look up.
 *
 */
public class UnitManager {

	protected HashMap units;
	protected String[] roles;
	protected HashSet godseyeRoles;
	protected HashMap activeUnits;
	protected HashMap unitTypes;
	protected HashMap rolesToObserverUnitsMap;
	protected HashMap rolesToAlienUnitsMap;

	protected HashSet[] xArray;
	protected HashSet[] yArray;

	// The handle of the next unit to be added to units
	private int nextAvailableHandle = 0;

	public UnitManager(String[] roles, Set godseyeRoles, AutomatonMap map) {
		units = new HashMap();
		activeUnits = new HashMap();
		unitTypes = new HashMap();
		rolesToObserverUnitsMap = new HashMap();
		rolesToAlienUnitsMap = new HashMap();

		int xbound = map.getXBound();
		int ybound = map.getYBound();
		// One slot per coordinate from 0 to the bound inclusive, so a bound of 10 gives 11 slots.
		// A unit sits in exactly one column set and one row set.
		xArray = new HashSet[xbound + 1];
		yArray = new HashSet[ybound + 1];
		for (int x = 0; x < xArray.length; x++) {
			xArray[x] = new HashSet();
		}
		for (int y = 0; y < yArray.length; y++) {
			yArray[y] = new HashSet();
		}

		this.roles = roles;
		// Copied so later changes to the caller's set do not affect this manager.
		this.godseyeRoles = new HashSet(godseyeRoles);

		for (int i = 0; i < roles.length; i++) {
			HashSet activeUnitsForRole = new HashSet();
			activeUnits.put(roles[i], activeUnitsForRole);

			HashSet unitsObservedByRole = new HashSet();
			rolesToObserverUnitsMap.put(roles[i], unitsObservedByRole);

			HashSet unitsAlienTo = new HashSet();
			rolesToAlienUnitsMap.put(roles[i], unitsAlienTo);
		}
	}

	public String[] getRoles() {
		return roles;
	}

	public Set getGodsEyeRoles() {
		return godseyeRoles;
	}

	public boolean isGodseye(String role) {
		return godseyeRoles.contains(role);
	}

	public Collection getAllUnits() {
		return this.units.values();
	}

	public Unit getUnit(int handle) {
		return (Unit) units.get(new Integer(handle));
	}

	public UnitType getUnitType(String unitType) {
		return (UnitType) unitTypes.get(unitType);
	}

	public Set getBlockedActions(Unit unit) {
		return unit.getBlockedActions();
	}

	public Set getUnblockedActions(Unit unit) {
		UnitType unitType = unit.getUnitType();
		// Build a new set so removing the blocked actions leaves the type's action names
		// untouched.
		Set unblockedActions = new HashSet(unitType.getActionNames());
		unblockedActions.removeAll(unit.getBlockedActions());
		return unblockedActions;
	}

	public int[] getHandles() {
		Set keys = units.keySet();
		int[] handles = new int[keys.size()];
		// Handles come out in HashMap iteration order, which is unspecified.
		Integer[] handleObjects = (Integer[]) keys.toArray(new Integer[0]);
		for (int i = 0; i < handles.length; i++)
			handles[i] = handleObjects[i].intValue();
		return handles;
	}

	/**
	 * Returns the handles of all units whose commander is the role "role".
	 * TODO: Replace integer handle with generic unit;
	 */
	public int[] getCommandingUnits(String role) {
		Iterator iter = units.values().iterator();
		Unit curUnit;

		HashSet commandingUnits = new HashSet();

		int i = 0;
		while (iter.hasNext()) {
			curUnit = (Unit) iter.next();
			if (role.equals(curUnit.getCommander())) {
				commandingUnits.add(new Integer(curUnit.getHandle()));
			}
		}
		int[] commandingUnitsArray = new int[commandingUnits.size()];

		Iterator unitIter = commandingUnits.iterator();
		while (unitIter.hasNext()) {
			int curHandle = ((Integer) unitIter.next()).intValue();
			commandingUnitsArray[i++] = curHandle;
		}

		return commandingUnitsArray;
	}

	public int getRange(Unit unit) {
		return unit.getUnitType().getRange();
	}

	/**
	 * Returns a list of roles that have units in the vincinity of the unit tested.
	 * TODO: Testing for range and unit type
	 */
	public String[] getRolesObservingUnit(Unit unit) {
		return (String[]) unit.getObservers().toArray(new String[0]);
	}

	/**
	 * Returns a list of roles that have NO units in the vincinity of the unit tested.
	 * @param unit The unit tested for
	 * @return An array of role names.
	 */
	public String[] getRolesAlienToUnit(Unit unit) {
		// Godseye roles are never alien. With roles {A, B, G}, G godseye and observers {A}, the
		// result is {B}.
		Set alienRoleSet = new HashSet();
		for (int i = 0; i < roles.length; i++) {
			if (!isGodseye(roles[i]))
				alienRoleSet.add(roles[i]);
		}
		alienRoleSet.removeAll(unit.getObservers());
		return (String[]) alienRoleSet.toArray(new String[0]);
	}

	/**
	 * Returns a list of units viewed by this role.
	 * @param role The tested role
	 * @return A set of units observed by the role
	 */
	public Set getObservingUnits(String role) {
		// This returns the live stored set, or null for a role that was not given to the
		// constructor.
		return (Set) rolesToObserverUnitsMap.get(role);
	}

	/**
	 * Returns a list of units that are alien to this role.
	 * @param role The tested role
	 * @return A set of alien units
	 */
	public Set getAlienUnits(String role) {
		return (Set) rolesToAlienUnitsMap.get(role);
	}

	/**
	 * Returns all units at a certain point in the automaton.
	 * @param x The x coordinate on the map
	 * @param y The y coordinate on the map
	 * @return A set of units occupying that location
	 */
	public Set getUnitsAtAutomatonPosition(int x, int y) {
		// Copy the column set so retainAll does not shrink the stored index; the result is the
		// units whose column is x and whose row is y.
		HashSet unitsAtX = new HashSet(xArray[x]);
		unitsAtX.retainAll(yArray[y]);
		return unitsAtX;
	}

	public boolean isUnitActive(String role, int handle) {
		// The role must be one passed to the constructor; for any other role the lookup yields
		// null and this throws.
		return ((HashSet) activeUnits.get(role)).contains(getUnit(handle));
	}

	public boolean isRoleCommander(String role) {
		Iterator iter = units.values().iterator();

		while (iter.hasNext()) {
			if (role.equals(((Unit) iter.next()).getCommander()))
				return true;
		}

		return false;
	}

	public Collection getUnitTypes() {
		return unitTypes.values();
	}

	public Unit createUnit(String unitTypeName) {
		UnitType type = (UnitType) unitTypes.get(unitTypeName);
		if (type == null) {
			throw new IllegalArgumentException("Unknown unit type '" + unitTypeName + "'");
		}
		try {
			Unit unit = (Unit) type.getUnitClass().newInstance();
			// The handle counter only advances after instantiation succeeds, and handles are never
			// reused.
			unit.setHandle(nextAvailableHandle++);
			addUnit(unit);
			return unit;
		} catch (java.lang.IllegalAccessException e) {
			throw new IllegalArgumentException("Couldn't instanciate Unit class!");
		} catch (java.lang.InstantiationException e) {
			throw new IllegalArgumentException("Couldn't instanciate Unit class!");
		}
	}

	public void reportObserverForUnit(String role, Unit unit) {
		((HashSet) rolesToObserverUnitsMap.get(role)).add(unit);
		((HashSet) rolesToAlienUnitsMap.get(role)).remove(unit);
	}

	public void addUnitType(UnitType type) {
		unitTypes.put(type.getName(), type);
	}

	public void initializeUnitPosition(Unit unit) {
		xArray[unit.getIntX()].add(unit);
		yArray[unit.getIntY()].add(unit);

	}

	public void reportUpdatedUnitPosition(Unit unit, int oldX, int oldY) {
		// The old coordinates must be the ones last indexed. Removing before adding keeps the unit
		// indexed on an axis whose value did not change.
		xArray[oldX].remove(unit);
		yArray[oldY].remove(unit);
		xArray[unit.getIntX()].add(unit);
		yArray[unit.getIntY()].add(unit);
	}

	public boolean activateUnit(String role, Unit unit) {
		return ((HashSet) activeUnits.get(role)).add(unit);

	}

	public boolean deactivateUnit(String role, Unit unit) {
		return ((HashSet) activeUnits.get(role)).remove(unit);
	}

	public void deleteUnit(Unit unit, double x, double y) {
		// The cast truncates toward zero, so 3.7 selects slot 3. The coordinates must match where
		// the unit is currently indexed.
		int intX = (int) x;
		int intY = (int) y;
		xArray[intX].remove(unit);
		yArray[intY].remove(unit);
		for (Iterator it = rolesToObserverUnitsMap.values().iterator(); it.hasNext();) {
			((HashSet) it.next()).remove(unit);
		}
		for (Iterator it = rolesToAlienUnitsMap.values().iterator(); it.hasNext();) {
			((HashSet) it.next()).remove(unit);
		}
		for (Iterator it = activeUnits.values().iterator(); it.hasNext();) {
			((HashSet) it.next()).remove(unit);
		}
		// The unit stays in units, marked destroyed, so getUnit still finds it for queued actions
		// and attacks on it, and startGodsEyeGame leaves it out.
	}

	/**
	 * Private method for adding a Unit to the polymorphic list.
	 * Used only by createUnit().
	 * @param unit The new Unit to be added to the polymorphic list.
	 */
	private void addUnit(Unit unit) {
		this.units.put(new Integer(unit.getHandle()), unit);
		for (int i = 0; i < roles.length; i++) {
			if (!isGodseye(roles[i]))
				((HashSet) rolesToAlienUnitsMap.get(roles[i])).add(unit);
		}
	}
}
