/*
 * Declares an empty class with no fields or methods.
 */
package se.rx.prototypealpha.data;

public class Waves
{
}
