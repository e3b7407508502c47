/*
 * Base for the order's steps; each process call moves the order on by one step.
 */
package com.callalin.platform.store.billing;

public abstract class OrderState {

    abstract void process(Order order);
}
