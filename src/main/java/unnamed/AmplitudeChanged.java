package unnamed;

public record AmplitudeChanged(int amplitude) {
}
