/*
 * The public startVpn, stopVpn and updateConfig only forward to the protected on* hooks, so
 * subclasses hold all transport work there; the example calls prepareStartVpn with the request
 * before startVpn with its credentials. Disconnect callbacks live in one copy-on-write list that
 * add, remove and notifyDisconnected share.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A VPN transport: start, stop and config updates go through the on* hooks, and the callbacks
 * added here are told when the transport disconnects.
 */
public abstract class VpnTransport {
    /** Milliseconds a connection attempt may take before it is cancelled. */
    public static final long DEFAULT_CANCEL_THRESHOLD = 30_000L;

    /**
     * Kept as given for subclasses; the constructor does not check them.
     */
    protected final VpnTunFactory vpnTunFactory;
    protected final TransportErrorCollector transportErrorCollector;
    /**
     * Copy-on-write lets callbacks be added or removed, even from inside onDisconnected, while
     * notifyDisconnected iterates over a snapshot.
     */
    protected final List<VpnTransportCallback> transportCallbacks = new CopyOnWriteArrayList<>();

    public VpnTransport(VpnTunFactory vpnTunFactory, TransportErrorCollector transportErrorCollector) {
        this.vpnTunFactory = vpnTunFactory;
        this.transportErrorCollector = transportErrorCollector;
    }

    public abstract void prepareStartVpn(VpnCredentialsRequest request);

    public void startVpn(CredentialsResponse credentials) {
        onStartVpn(credentials);
    }

    public void stopVpn() {
        onStopVpn();
    }

    public void updateConfig(CredentialsResponse params) {
        onUpdateConfig(params);
    }

    protected abstract void onStartVpn(CredentialsResponse credentials);

    protected abstract void onStopVpn();

    protected abstract void onUpdateConfig(CredentialsResponse params);

    public abstract ConnectionStatus getConnectionStatus();

    public abstract String getTransportName();

    public abstract String version();

    public abstract int getScannedConnectionsCount(String key);

    public abstract void resetScannedConnectionsCount();

    public abstract int getSessionScannedConnectionsCount();

    public abstract List<NetworkProbe> getTransportSpecificProbes();

    public abstract void performVoidOperation(int opType, Bundle bundle);

    /** A transport that knows no bundle operation answers with an empty bundle. */
    public Bundle performBundleOperation(int opType, Bundle bundle) {
        return new Bundle();
    }

    public abstract void startPerformanceTest(String host, String uploadedFileId);

    public abstract void abortPerformanceTest();

    public abstract boolean isSupportsPersistTun();

    /**
     * Subclasses may override this to allow a longer or shorter attempt than
     * DEFAULT_CANCEL_THRESHOLD, which is 30 s.
     */
    public long getCancelThreshold() {
        return DEFAULT_CANCEL_THRESHOLD;
    }

    public void addTransportCallback(VpnTransportCallback transportCallback) {
        // Adding the same callback twice stores it twice, so it is notified twice; remove takes
        // out one copy.
        transportCallbacks.add(transportCallback);
    }

    public void removeTransportCallback(VpnTransportCallback transportCallback) {
        transportCallbacks.remove(transportCallback);
    }

    /**
     * Each callback runs on the calling thread in the order added; one that throws stops the loop
     * for the rest.
     */
    protected void notifyDisconnected(VpnException error) {
        for (VpnTransportCallback callback : transportCallbacks) {
            callback.onDisconnected(error);
        }
    }
}
