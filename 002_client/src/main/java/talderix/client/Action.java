package talderix.client;

/**
 * An action instance describes something a user can request the unit to do.
 * Depending on its parameter type, an action takes a position, a piece or
 * no parameter at all.
 */
public class Action implements Cloneable {
	/**
	 * The type is the action's identity: equals and hashCode compare only this field.
	 */
	final String type;
	final String name;
	final int parameterType;
	final boolean instantaneous;
	Object parameter=null;
	
	/**
	 * Constants meaning what type of objects Action instances need as 
	 * parameters.
	 */
	public final static int VOID =0;
	public final static int POSITION =1;
	public final static int PIECE =2;
	
	/** 
	 * Creates a new Action instance. 
	 *@param type  name of the instance
	 *@param name  textual visible name
	 *@param parameterType one of the constants POSITION, PIECE or VOID;
	 * any other value is treated as VOID.
	 *@param instantaneous whether the action is instantaneous.
	 */
	public Action(String type, String name, int parameterType, 
		boolean instantaneous) {
		// Both strings are copied, so a null type or name throws NullPointerException here.
		this.type=new String(type);
		this.name=new String(name);
		// Unknown parameter types fall back to VOID silently rather than being rejected.
		if (parameterType!=POSITION && parameterType!=PIECE &&
			parameterType!=VOID)
				this.parameterType=VOID;
		else
			this.parameterType=parameterType;
		this.instantaneous=instantaneous;
	}
	
	public Action(String type, String name, int parameterType, 
		boolean instantaneous, Object parameter) {
		this(type,name,parameterType, instantaneous);
		// The parameter is stored as given; it is not checked against parameterType.
		setParameter(parameter);
	}
	
	/** Copies an action, without its parameter.*/
	public Action(Action a) {
		// The parameter is not copied, so the new action starts with a null parameter.
		this(new String(a.getType()), new String(a.getName()),
			a.getParameterType(), a.isInstantaneous());
	}
	
	/** Copies a action, assigns a new parameter. */
	public Action(Action a, Object parameter) {
		this(a);
		setParameter(parameter);
	}
	
	/** 
	 *Sets the parameter that is to be given with the action as an object.
	 * @param parameter  paramter value as an Object
	 */
	public void setParameter(Object parameter) {
		this.parameter=parameter;
	}
	
	/** 
	 * Returns the type of the action.
	 */
	public String getType() {
		return type;
	}
	
	/** Returns the visible name of the action.
	 */
	public String getName() {
		return name;
	}
	
	/** 
	 * @return type of the pamater, one of the constants Action.POSITION, 
	 * Action.PIECE or Action.VOID. 
	 */
	public int getParameterType() {
		return parameterType;
	}
	
	public boolean isInstantaneous() {
		return instantaneous;
	}
	
	/** 
	 * @return the parameter that is to be given as an object, or null. 
	 */
	public Object getParameter() {
		return parameter;
	}
	
	/**
	 * The clone drops the parameter but still equals the original, since equality uses only the
	 * type.
	 */
	public Object clone() {			
		return new Action(this);
	}
	
	/** Two action instances with the same type are equal. */
	public boolean equals(Object o) {
		// Name, parameter type and parameter are ignored, so actions of one type with different
		// parameters count as equal.
		if ( !(o instanceof Action) )
			return false;
		return ((Action)o).getType().equals(getType());
	}
	
	public int hashCode() {
		return getType().hashCode();
	}
	
	/** Returns the visible name, not the type, followed by the parameter. */
	public String toString() {
		String s="";
		
		// The suffix is shown only when the parameter matches the declared type; coordinates are
		// truncated toward zero, e.g. (3.7, -1.2) prints " (3,-1)".
		if (parameterType==POSITION && parameter instanceof Position) {
			Position p=(Position)parameter;
			s=" ("+(int)p.x+","+(int)p.y+")";			
		}
		
		if (parameterType==PIECE && parameter instanceof Piece) {
			Piece p=(Piece)parameter;
			s=" "+p.getName();			
		}
		
		return getName()+s;
	}
}
