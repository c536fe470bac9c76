/*
 * A dependency with an empty target. It writes nothing to the event and holds no value.
 */
package app.tracking3;

public class NoOpDependency extends Dependency<Void> {

    public NoOpDependency(String name, boolean ready) {
        super(name, "", ready);
    }

    @Override
    public void execute(SolarEvent solarEvent) {
    }

    @Override
    public Void getValue() {
        return null;
    }
}
