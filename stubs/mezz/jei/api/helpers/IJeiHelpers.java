// Stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers, written from this project's calls.
package mezz.jei.api.helpers;

/** JEI's helpers handed to plugins. */
public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
