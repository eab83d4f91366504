/*
 * Stand-in for the platform's TextProp.
 */
package kd.bos.entity.property;

public class TextProp {
}
