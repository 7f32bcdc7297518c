/*
 * Declares one constant: a set of eighteen category slug strings. The class is abstract and holds
 * nothing else.
 */
package app.webview;

import java.util.Set;

import sets.SetUtils;

/**
 * Known category slugs.
 */
public abstract class CategoryRegistry
{
    /**
     * SetUtils.toSet builds the set once, when the class is initialized, from the array literal.
     */
    public static final Set<String> CATEGORY_SLUGS =
      SetUtils.toSet(new String[] {"transport",
             "predlozhenie-turfirm",
             "nedvizhimost",
             "vakansii",
             "moda-i-stil",
             "uslugi",
             "sport-i-otdyh",
             "elektronika",
             "dlya-doma-i-dachi",
             "detskie-tovary",
             "hobbi",
             "zhivotnye",
             "dlya-biznesa",
             "krasota-i-zdorove",
             "hendmejd",
             "strojmaterialy-i-instrumenty",
             "videokursy",
             "skripty-soft"});
}
