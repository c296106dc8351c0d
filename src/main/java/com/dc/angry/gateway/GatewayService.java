/*
 * Keeps one long-lived TCP connection to a gateway and sends requests through it. onLoad turns the
 * "plugin_gateway" config into a list of (host, port) pairs, a region id and TCP client settings.
 * onStart passes these to the main connector, starts network detection and registers a connection
 * monitor, so onLoad must run first or the connector receives null config. Requests go through
 * distribute on the main connector, or through distributeTo, which builds a separate connector
 * when another region is asked for. Connector failures are mapped to the exception factory codes
 * of IGatewayService, and connect and disconnect events are forwarded to monitors registered with
 * registerGatewayMonitor.
 */
package com.dc.angry.gateway;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.gateway.IDataProcessor;
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.api.interfaces.gateway.ITcpMonitor;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.gateway.api.IGatewayTcpConnector;
import com.dc.angry.gateway.bean.TcpClientConfig;
import com.dc.angry.gateway.beeper.BackgroundTimer;
import com.dc.angry.gateway.beeper.GatewayMonitorOperator;
import com.dc.angry.gateway.beeper.NetworkStatusDetector;
import com.dc.angry.gateway.connector.GatewayTcpConnector;
import com.dc.angry.gateway.exception.RouterException;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class is registered under both interfaces, and its provider gives both the same instance
 * provider.
 */
@ServiceProviders({ @ServiceProvider(IGatewayService.class), @ServiceProvider(IGatewayInnerService.class) })
public class GatewayService implements IGatewayTcpMonitor, IGatewayService, IGatewayInnerService {

    // The four @FindService fields are filled by the injectors in the matching provider class, not
    // by this class.
    @FindService
    IPushInnerService pushInnerService;
    @FindService
    IPackageService packageService;
    @FindService
    IPackageInnerService packageInnerService;
    @FindService
    INotifyService notifyService;

    // Kept after onLoad so that distributeTo can initialise extra connectors with the same network
    // settings.
    private JSONObject netConfig;
    private List<Tuple2<String, String>> hostList;
    private String regionId = "";

    private TcpClientConfig tcpConfig;
    private NetworkStatusDetector networkDetector = new NetworkStatusDetector();

    private GatewayMonitorOperator monitorOperator = new GatewayMonitorOperator();
    // The main connector is built with true, while the per-region connectors in distributeTo are
    // built with false.
    private IGatewayTcpConnector tcpConnector = new GatewayTcpConnector(true);

    // Example: with port "8000" and hosts ["h1:9000", "h2"], hostList becomes (h1, 9000) and (h2,
    // 8000). A null pluginConfig, or a missing net_config, throws NullPointerException.
    void onLoad(@ConfigName("plugin_gateway") JSONObject pluginConfig) {
        netConfig = pluginConfig.getJSONObject("net_config");
        regionId = netConfig.getString("region_id");
        String host = netConfig.getString("host");
        String port = netConfig.getString("port");
        JSONArray hosts = netConfig.getJSONArray("hosts");
        hostList = new ArrayList<>();
        // With no hosts array, the single pair comes from host and port, and either value may be
        // null if its key is absent.
        if (hosts == null || hosts.isEmpty()) {
            Tuple2<String, String> tuple = new Tuple2<>(host, port);
            hostList.add(tuple);
        } else {
            for (int i = 0; i < hosts.size(); ++i) {
                String h = hosts.getString(i);
                String p = port;
                // entries may carry their own port as "host:port"
                if (h.contains(":")) {
                    // Only the first two pieces of the split are used. An entry ending in ":"
                    // splits into one piece, so reading index 1 throws
                    // ArrayIndexOutOfBoundsException.
                    String[] hostAndPort = h.split(":");
                    h = hostAndPort[0];
                    p = hostAndPort[1];
                }
                hostList.add(new Tuple2<>(h, p));
            }
        }
        String tcpConf = pluginConfig.getString("tcp_config");
        // tcp_config is read as a string and parsed; if the key is absent the parse yields null
        // and default settings are used.
        tcpConfig = JSON.parseObject(tcpConf, TcpClientConfig.class);
        if (tcpConfig == null) tcpConfig = new TcpClientConfig();
    }

    @Override
    public boolean isGatewayConnected() {
        return tcpConnector.isConnectedNow();
    }

    @Override
    public ITask<GatewayRespondInfo> distributeTo(GatewayRequestInfo info, String region) {
        // Bad arguments fail at once, before any connector is touched.
        if (info == null || TextUtils.isEmpty(region))
            return Tasker.error(IGatewayService.GatewayExFactory.SG_GATEWAY_PARAM_ERROR.create());

        // If the requested region is the current one, the request takes the main connector's path.
        if (getCurrentRegion().regionName.equals(region)) {
            return distribute(info);
        } else {
            // one-off connector fixed to the requested region
            IGatewayTcpConnector regionConnector = new GatewayTcpConnector(false);
            TcpClientConfig newTcpConfig = new TcpClientConfig();
            newTcpConfig.keep_connection = false;
            newTcpConfig.fixed_route = true;
            // The extra connector gets the same netConfig, host list and region id as the main
            // one, but its own TCP settings.
            regionConnector.init(newTcpConfig, netConfig);
            regionConnector.getRouterManager().initialize(hostList, regionId);
            // Region route data still comes from the main connector. Only the chosen region and
            // the request itself go through regionConnector.
            return Tasker.from(tcpConnector.getRouterManager().getRegionRouteData())
                    .taskMap(it -> regionConnector.getRouterManager().chooseSpecifyRegion(it, region))
                    .taskMap(it -> regionConnector.getRequester().request(info))
                    .doOnError(e -> Tasker.error(e instanceof DcEx ? e : IGatewayService.GatewayExFactory.SG_GATEWAY_UNKNOWN.create(e)))
                    .toTask();
        }
    }

    // Order matters: the connector is initialised before its router manager gets the host list,
    // and both happen before detection and monitoring begin.
    void onStart() {
        tcpConnector.init(tcpConfig, netConfig);
        tcpConnector.getRouterManager().initialize(hostList, regionId);
        networkDetector.onStart();
        registerTcpMonitor();
        monitorAppForeground();
    }

    // When the app has been idle in the background, the timer drops a live connection. On wake-up
    // it asks the push service to reconnect from its cache, so pushInnerService must already be
    // injected.
    private void monitorAppForeground() {
        BackgroundTimer timer = new BackgroundTimer() {
            @Override
            public void onBackgroundIdle() {
                if (tcpConnector.isConnectedNow()) {
                    tcpConnector.disConnect();
                }
            }

            @Override
            public void wakeup() {
                pushInnerService.connectPushWithCache();
            }
        };
        timer.start();
    }

    // Connector events are relayed to this object's own handlers, which pass them to
    // monitorOperator and from there to externally registered monitors.
    private void registerTcpMonitor() {
        tcpConnector.registerMonitor(new ITcpMonitor() {
            @Override
            public void onConnected() {
                GatewayService.this.onConnected();
            }

            @Override
            public void onDisconnected() {
                GatewayService.this.onDisconnected();
            }
        });
    }

    @Override
    public void onConnected() {
        monitorOperator.connected();
    }

    @Override
    public void onDisconnected() {
        monitorOperator.notifyDisconnected();
    }

    @Override
    public ITask<GatewayRespondInfo> distribute(GatewayRequestInfo info) {
        if (info == null) {
            return Tasker.error(IGatewayService.GatewayExFactory.SG_GATEWAY_PARAM_ERROR.create());
        }
        // Only a null check happens here; any failure from the requester reaches the caller
        // unmapped.
        return Tasker.from(tcpConnector.getRequester().request(info)).toTask();
    }

    @Override
    public ITask<List<String>> getRegionList() {
        // Error mapping: RouterException becomes GATEWAY_ROUTE_ERROR with the router's code, a
        // GatewayEx with code 204102 becomes GATEWAY_IP_BANNED, any other GatewayEx becomes
        // GATEWAY_ROUTE_ERROR, and anything else becomes GATEWAY_UNKNOWN.
        return Tasker.from(tcpConnector.getRouterManager().getRegionList())
                .doOnError(e ->
                        Tasker.error(e instanceof RouterException
                                ? IGatewayService.GatewayExFactory.GATEWAY_ROUTE_ERROR.create(((RouterException) e).getCode()) :
                                e instanceof GatewayEx ?
                                        ((GatewayEx) e).getCode() == 204102 ? IGatewayService.GatewayExFactory.GATEWAY_IP_BANNED.create(e) : IGatewayService.GatewayExFactory.GATEWAY_ROUTE_ERROR.create(e) :
                                        IGatewayService.GatewayExFactory.GATEWAY_UNKNOWN.create(e)))
                .toTask();
    }

    @Override
    public ITask<AngryVoid> chooseRegion(String region) {
        if (TextUtils.isEmpty(region)) {
            return Tasker.error(IGatewayService.GatewayExFactory.GATEWAY_PARAM_ERROR.create());
        }

        // The connector's result is discarded. Callers only learn whether the switch succeeded.
        return Tasker.from(tcpConnector.chooseRegion(region))
                .map(unit -> AngryVoid.instance)
                .doOnError(e -> {
                    // Same mapping as getRegionList, plus one case: a GatewayEx with code 204001
                    // becomes GATEWAY_DISCONNECT here.
                    GatewayEx t;
                    if (e instanceof RouterException) {
                        t = IGatewayService.GatewayExFactory.GATEWAY_ROUTE_ERROR.create(((RouterException) e).getCode());
                    } else if (e instanceof GatewayEx) {
                        int errorCode = ((GatewayEx) e).getCode();
                        switch (errorCode) {
                            case 204001:
                                t = IGatewayService.GatewayExFactory.GATEWAY_DISCONNECT.create(e);
                                break;
                            case 204102:
                                t = IGatewayService.GatewayExFactory.GATEWAY_IP_BANNED.create(e);
                                break;
                            default:
                                t = IGatewayService.GatewayExFactory.GATEWAY_ROUTE_ERROR.create(e);
                                break;
                        }
                    } else {
                        t = IGatewayService.GatewayExFactory.GATEWAY_UNKNOWN.create(e);
                    }
                    return Tasker.error(t);
                })
                .toTask();
    }

    @Override
    public RegionInfo getCurrentRegion() {
        return tcpConnector.getRouterManager().getCurrentRegion();
    }

    @Override
    public void manualUpdateGateway(@NotNull String host, @NotNull String port, @NotNull String backup) {
        // The region id is cleared before the new host and port are set, and then a connection is
        // started and awaited with a stub. If the connector is already connected,
        // startConnectDefaultGateway returns at once and no new connection is made here.
        tcpConnector.getRouterManager().updateRegionId("");
        tcpConnector.getRouterManager().updateRouter(host, port);
        startConnectDefaultGateway().await(new Tasker.StubAwait<>());
    }

    @Override
    public void registerGatewayMonitor(@NotNull IGatewayTcpMonitor gatewayMonitor) {
        monitorOperator.addMonitor(gatewayMonitor);
    }

    @Override
    public void unregisterGatewayMonitor(@NotNull IGatewayTcpMonitor gatewayMonitor) {
        monitorOperator.removeMonitor(gatewayMonitor);
    }

    @Override
    public void clearGatewayMonitor() {
        monitorOperator.clear();
    }

    @Nullable
    @Override
    public String getDefaultRegionId() {
        return tcpConnector.getRouterManager().getRegionId();
    }

    @NotNull
    @Override
    public IDataProcessor getDefaultDataProcessor() {
        return tcpConnector.getDataProcessor();
    }

    @Override
    public void onNetworkDisconnect() {
        // Network changes are acted on only once packageInnerService reports initialised; before
        // that, both callbacks do nothing.
        if (packageInnerService.isInitialized()) {
            tcpConnector.disConnect();
        }
    }

    @Override
    public void onNetworkConnected() {
        if (packageInnerService.isInitialized()) {
            startConnectDefaultGateway().await(new Tasker.StubAwait<>());
        }
    }

    @NotNull
    @Override
    public ITask<Unit> connect() {
        return tcpConnector.connect();
    }

    @NotNull
    @Override
    public String getDefaultHost() {
        return tcpConnector.getRouterManager().getHost();
    }

    @NotNull
    @Override
    public String getDefaultPort() {
        return tcpConnector.getRouterManager().getPort();
    }

    @NotNull
    @Override
    public ITask<Unit> startConnectDefaultGateway() {
        // Returns success without starting anything if a connection is already live, so repeated
        // calls start at most one connection attempt while connected.
        if (tcpConnector.isConnectedNow()){
            return Tasker.success(Unit.INSTANCE);
        }
        return tcpConnector.start();
    }
}
