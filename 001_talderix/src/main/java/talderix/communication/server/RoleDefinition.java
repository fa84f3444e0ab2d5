package talderix.communication.server;

/**
 * A role that clients can play. A unique role takes one client at a time.
 */
public class RoleDefinition
{
    private String role;
    private boolean unique;

    public RoleDefinition(String role, boolean unique)
    {
        this.role = role;
        this.unique = unique;
    }

    public String role()
    {
        return role;
    }

    public boolean isUnique()
    {
        return unique;
    }
}
