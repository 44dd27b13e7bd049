/*
 * Carries one amplitude sample from the recorder as an int.
 */
package app.audio;

public record AmplitudeChanged(int amplitude) {
}
