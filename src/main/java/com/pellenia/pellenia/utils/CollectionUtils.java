/*
 * Helpers for arrays, collections and lists that accept null, plus two small callback interfaces
 * used to search and map collections.
 */
package com.pellenia.pellenia.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtils {
    /**
     * Predicate for findFirstThatMatches: return true for the element wanted.
     */
    public static interface Finder<E> {
        boolean find(E elem);
    }

    /**
     * Mapper for mapToList; it may receive null and may return null.
     */
    public static interface Function<E, R> {
        @Nullable
        R apply(@Nullable E obj);
    }
    
    private CollectionUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    public static <E> boolean isNullOrEmpty(@Nullable E[] arr) {
        return arr == null || arr.length == 0;
    }

    public static <E> boolean isNullOrEmpty(@Nullable Collection<E> collection) {
        return collection == null || collection.size() == 0;
    }

    public static <E> boolean isNotEmpty(@Nullable Collection<E> collection) {
        return !isNullOrEmpty(collection);
    }

    @NonNull
    public static <E> Iterable<E> safeIterable(@Nullable Collection<E> iterable) {
        // For null this returns the shared immutable empty list, so loops still work but the
        // result must not be modified.
        return iterable != null ? iterable : Collections.<E>emptyList();
    }

    @Nullable
    public static <E> E findFirstThatMatches(@NonNull Collection<E> collection, @NonNull Finder<E> finder) {
        for (E elem : collection) {
            if (finder.find(elem)) {
                return elem;
            }
        }

        return null;
    }

    @NonNull
    public static <E> List<E> safeList(@Nullable List<E> list) {
        // As with safeIterable, a null list becomes the immutable empty list, so adding to the
        // result throws.
        return list != null ? list : Collections.<E>emptyList();
    }

    @Nullable
    public static <E> E safeGet(@Nullable List<E> list, int index) {
        // Returns null instead of throwing for a null list or for an index outside 0..size-1; for
        // example, index 3 on a list of three elements gives null.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @NonNull
    public static <E, R> List<R> mapToList(@NonNull Collection<E> collection, boolean shouldNullsBeIncluded, @NonNull Function<? super E, ? extends R> mapper) {
        List<R> res = new ArrayList<>();
        for (E e : collection) {
            R val = mapper.apply(e);
            if (shouldNullsBeIncluded || val != null) {
                res.add(val);
            }
        }
        return res;
    }
}
