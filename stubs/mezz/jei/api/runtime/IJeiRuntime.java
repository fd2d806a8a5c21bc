// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime, written from this project's calls.
package mezz.jei.api.runtime;

/** JEI once it runs; handed to plugins in onRuntimeAvailable. */
public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
