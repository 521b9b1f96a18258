/*
 * Empty marker type for repositories; it declares no methods.
 */
package net.zallanor.base.mvp;

public interface IRepository {
}
