package talderix.server.core;

import java.util.HashMap;

/**
 * This is a simple container class for unit updates, holding the changed
 * properties together with the handle of the unit they belong to.
 */
public class UnitPropertiesUpdateMessage extends Message{

    int unitHandle;
    HashMap props;

    public UnitPropertiesUpdateMessage(int unitHandle, HashMap props) {
        this.unitHandle = unitHandle;
        // The map is kept by reference, so later changes to it show in this message.
        this.props = props;
    }

    public int getUnitHandle(){
        return unitHandle;
    }

    public HashMap getProperties(){
        return props;
    }
}
