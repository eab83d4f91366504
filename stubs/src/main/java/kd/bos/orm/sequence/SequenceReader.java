/*
 * Stand-in for the platform's SequenceReader.
 */
package kd.bos.orm.sequence;

public class SequenceReader {
}
