/*
 * Stores a persistent install_send flag in shared preferences. Running the dependency sets the
 * flag to true, and getValue reads it, giving false until it has been set.
 */
package app.tracking3;

import app.tracking2.SharedPrefManager;

public class InstallSendDependency extends Dependency<Boolean> {

    public InstallSendDependency(String name, boolean ready) {
        super(name, ready);
    }

    public InstallSendDependency(String name, String target, boolean ready) {
        super(name, target, ready);
    }

    @Override
    public void execute(SolarEvent solarEvent) {
        SharedPrefManager.getInstance().putBoolean("install_send", true);
    }

    @Override
    public Boolean getValue() {
        return SharedPrefManager.getInstance().getBoolean("install_send", false);
    }
}
