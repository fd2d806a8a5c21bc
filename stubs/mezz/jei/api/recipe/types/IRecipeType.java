// Stand-in for JEI's mezz.jei.api.recipe.types.IRecipeType, written from this project's calls.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

/** Names a JEI recipe type (one per category) and the class of its recipes. */
public interface IRecipeType<T> {
    Identifier getUid();

    Class<? extends T> getRecipeClass();

    static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        Identifier uid = Identifier.fromNamespaceAndPath(namespace, path);
        return new IRecipeType<>() {
            @Override
            public Identifier getUid() {
                return uid;
            }

            @Override
            public Class<? extends T> getRecipeClass() {
                return recipeClass;
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof IRecipeType<?> other && uid.equals(other.getUid());
            }

            @Override
            public int hashCode() {
                return uid.hashCode();
            }

            @Override
            public String toString() {
                return uid.toString();
            }
        };
    }
}
