/*
 * Holds one runtime permission request entry: its name, whether it is optional or required, an
 * optional description and group name, and the grant result filled in later. Name and option are
 * fixed at construction; description, group and result can be changed afterwards through setters.
 */
package kr.co.callalin.mdev.android.permission;

public class NXPPermission {

    /**
     *  Optional.
     */
    public static final int PERMISSION_OPTIONAL = 0;

    /**
     *  Required.
     */
    public static final int PERMISSION_REQUIRED = 1;

    private final String name;
    /**
     * Has no constructor parameter, so it stays null until setGroupName is called.
     */
    private String groupName;
    private String description;
    private final int option;
    /**
     * Stays -1 until setGrantResult is called, so an entry that was never updated reports -1 from
     * getGrantResult and in any result array built from it.
     */
    private int grantResult = -1;

    /**
     *  Constructor
     * @param name Permission's name
     * @param option Permission's option
     * @param description Permission's description
     */
    public NXPPermission(String name, int option, String description) {
        this.name = name;
        this.description = description;
        this.option = option;
    }

    /**
     *  Constructor
     * @param name Permission's name
     */
    public NXPPermission(String name) {
        // The one-argument form defaults the option to PERMISSION_OPTIONAL and the description to
        // null.
        this(name, PERMISSION_OPTIONAL, null);
    }

    /**
     *  Constructor
     * @param name Permission's name
     * @param option Permission's option
     */
    public NXPPermission(String name, int option) {
        this(name, option, null);
    }

    public int getOption() {
        return this.option;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGrantResult() {
        return this.grantResult;
    }

    public void  setGrantResult(int grantResult) {
        this.grantResult = grantResult;
    }

    @Override
    public String toString() {
        return "NXPPermission[" +
                "name: " + name +
                ", groupName: " + groupName +
                ", description: " + description +
                ", option: " + option +
                ", grantResult: " + grantResult + "]";
    }
}
