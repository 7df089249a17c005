/*
 * A generic holder for one frame's type string and its typed data.
 */
package api;

/**
 * One frame from the game's server: its type and its data.
 */
public class BaseResponse<T> {
    public String type;
    public T data;
}
