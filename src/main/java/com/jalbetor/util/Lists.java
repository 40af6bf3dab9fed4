package com.jalbetor.util;

import java.util.ArrayList;

/**
 * Creates lists with the element type taken from the assignment.
 */
public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
