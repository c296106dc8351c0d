/*
 * Builds and runs the service container. onLoad loads each configured module's generated manager
 * by name and collects every provider's metadata. It groups that metadata into a tree keyed by
 * module path, then walks the tree to create JUST services, register them, request their
 * dependencies and run their load hooks. onStart and onUnLoad walk the same tree and call the
 * start and unload hooks on the kept instances. Direct lookups return a group's holder at once,
 * while lazy lookups queue an await that is settled when loading finishes or right away
 * afterwards.
 */
package com.dc.angry.dispatcher;

import android.text.TextUtils;

import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.node.Path;
import com.dc.angry.base.arch.node.TreeNode;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.extra.ExRule;
import com.dc.angry.dispatcher.service.ServiceGroup;
import com.dc.angry.dispatcher.service.ServiceHolder;
import com.dc.angry.utils.log.Agl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

class DispatcherServiceImpl implements IDispatcherService {

    /**
     * module服务类型与module path的映射表
     */
    private Map<Type, String> serviceNames = new HashMap<>();

    /**
     * 服务容器树
     */
    private TreeNode<ServiceGroup> groupTree;

    /**
     * onLoad onUnload onStart的过滤集合
     */
    private Set<String> filteredClassNames;

    /**
     * 全局配置管理器
     */
    private IConfigManager configManager;

    /**
     * 惰性加载容器
     */
    private Map<String, List<IAwait<IServiceHolder> >> pendingServiceMgrs;

    /**
     * Set once onLoad has answered the pending requests; later requests are answered at once.
     */
    private boolean loaded;


    /**
     * The root node has the empty path and gets a group only if some service falls into module "".
     * The exception rule is set here, so it is in place before any module loads.
     */
    DispatcherServiceImpl() {
        groupTree = new TreeNode<>(null, new Path(""));

        filteredClassNames = new HashSet<>();
        pendingServiceMgrs = new HashMap<>();

        DcEx.setRule(new ExRule());
    }

    @Override
    public IServiceHolder getServiceMgr(String module) {
        // A module with no group gives null.
        TreeNode<ServiceGroup> node = groupTree.find(new Path(module));
        return node == null || node.value == null ? null : node.value.getServiceHolder();
    }

    @Override
    public IServiceHolder getServiceMgr() {
        return getServiceMgr("");
    }


    @Override
    public ITask<IServiceHolder> getServiceMgrByLazy() {
        return getServiceMgrByLazy("");
    }

    @Override
    public ITask<IServiceHolder> getServiceMgrByLazy(final String module) {
        // The task completes when onLoad resolves it, or at once after onLoad, either with the
        // holder or with a "not found" error.
        return Tasker.empty().<IServiceHolder>hookMap((v, await) -> {
            // Requests for the same module share one list, so they are settled together.
            List<IAwait<IServiceHolder>> pendingList = pendingServiceMgrs.get(module);
            if(pendingList == null) {
                pendingList = new ArrayList<>();
                pendingList.add(await);
                pendingServiceMgrs.put(module, pendingList);
            }else {
                pendingList.add(await);
            }
            // Before loading finishes the await just waits in the map. After it, the whole map is
            // processed, which settles this request and empties the map.
            if (loaded) {
                findServiceMgrByLazy();
            }
        }).toTask();
    }

    /**
     * Meant to run once, after construction and before onStart. All modules' metadata is collected
     * first and grouped next, so by the time any service is created every group exists and
     * findings can locate their paths.
     */
    void onLoad(IConfigManager configManager) {
        this.configManager = configManager;

        List<ServiceProviderMetadata> metadataList = new ArrayList<>();
        for (String module : configManager.moduleSet()) {
            initGroupTree(module, metadataList);
        }
        loadGroupTree(metadataList);
    }


    private void initGroupTree(String module, List<ServiceProviderMetadata> metadataList) {
        try {
            Class cls;
            try {
                // The manager class is the fixed prefix plus the module name, e.g. module "device"
                // gives "com.dc.angry.gen.GenManager$device".
                cls = Class.forName("com.dc.angry.gen.GenManager$" + module);
            } catch (ClassNotFoundException e) {
                // 没有生成管理类的module直接跳过
                Agl.d("ClassNotFound: " + e.getMessage());
                return;
            }

            // newInstance needs an accessible no-argument constructor. A failure here or in a
            // provider's init is printed and ends this module's scan, but metadata already added
            // from earlier providers stays and other modules still load.
            IGenManager moduleManager = (IGenManager) cls.newInstance();
            for (Map.Entry<Type, String> pair : moduleManager.getServiceDefines().entrySet()) {
                // A service type defined by several modules keeps the mapping from the module read
                // last.
                serviceNames.put(pair.getKey(), pair.getValue());
            }

            IGenProvider[] providers = moduleManager.getServiceProviders();
            for (IGenProvider factory : providers) {
                Collections.addAll(metadataList, factory.init());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGroupTree(final List<ServiceProviderMetadata> metadataList) {
        filteredClassNames.clear();

        for (final ServiceProviderMetadata metadata : metadataList) {
            // A type with no mapping, or one mapped to an empty name, goes into the root group
            // with path "".
            String module = serviceNames.get(metadata.serviceType);
            if (TextUtils.isEmpty(module)) {
                module = "";
            }

            //向group中添加此service的metadata
            TreeNode<ServiceGroup> node = groupTree.find(new Path(module));
            if (node == null || node.value == null) {
                // A module's group is created for its first service. Every entry pairs an empty
                // instance list with its metadata, and the list is filled during the walk below.
                groupTree.put(new Path(module), new ServiceGroup() {
                    {
                        getServices().add(new Tuple2(new ArrayList<>(), metadata));
                    }
                });
            } else {
                node.value.getServices().add(new Tuple2(new ArrayList<>(), metadata));
            }
        }

        // For each entry of a group, in insertion order, the visitor creates the service and
        // stores the result, null included, for the start and unload passes. It returns whether
        // the node has children.
        Func1<Boolean, TreeNode<ServiceGroup> > task = new Func1<Boolean, TreeNode<ServiceGroup> >() {
            @Override
            public Boolean call(TreeNode<ServiceGroup> node) {
                ServiceGroup group = node.value;
                if (group != null) {
                    //实例化service
                    for (Tuple2<List<Object>, ServiceProviderMetadata> tuple2 : group.getServices()) {
                        Object service = loadServiceProviderSingle(tuple2.item2, group.getServiceHolder());
                        tuple2.item1.add(service);
                    }
                }
                return node.children.size() != 0;
            }
        };
        // The root is visited by hand before the breadth-first walk, so root-group services are
        // created and registered before any module's services.
        task.call(groupTree);
        TreeNode.doBreadthFirstWhile(groupTree, task);

        //惰性加载
        loaded = true;
        findServiceMgrByLazy();

        filteredClassNames.clear();
    }

    /**
     * 加载用户的延迟请求
     */
    private void findServiceMgrByLazy() {
        // A copy of the entries is iterated because matched modules are removed from the map
        // inside the loop.
        for (Map.Entry<String, List<IAwait<IServiceHolder> > > pendingEntry : new HashSet<>(pendingServiceMgrs.entrySet())) {
            TreeNode<ServiceGroup> component = groupTree.find(new Path(pendingEntry.getKey()));
            // 如果找到了就直接成功回调，然后移除
            if (component != null && component.value != null && pendingEntry.getValue() != null) {
                for (IAwait<IServiceHolder> await : pendingEntry.getValue()) {
                    await.onSuccess(component.value.getServiceHolder());
                }
                pendingServiceMgrs.remove(pendingEntry.getKey());
            }
        }

        // 对于在 groupTree 中没有找到的直接回调错误
        for (Map.Entry<String, List<IAwait<IServiceHolder> > > pendingEntry : pendingServiceMgrs.entrySet()) {
            // Whatever is still in the map had no group for its path, so those awaits fail.
            if (pendingEntry.getValue() != null) {
                for (IAwait<IServiceHolder> await : pendingEntry.getValue()) {
                    await.onError(new RuntimeException("service manager not found!!"));
                }
            }
        }
        // Every pending request is answered exactly once, then the queue is emptied; requests made
        // after onLoad are answered as they come.
        pendingServiceMgrs.clear();
    }

    /**
     * Creates, registers, wires and loads one service into the holder of the group being walked,
     * and returns the instance, which may be null.
     */
    private Object loadServiceProviderSingle(ServiceProviderMetadata metadata, final IServiceHolder groupServiceMgr) {
        // Stays null for types other than JUST, so the setters then receive null and no onLoad
        // runs.
        final AtomicReference singletonSync = new AtomicReference();

        //just的单例优先注册到服务管理器，以便后续的注入
        if(metadata.initialType == InitialType.JUST) {
            singletonSync.set(metadata.serviceGetter.call());
            groupServiceMgr.register(metadata.serviceType, metadata.extra, metadata.serviceGetter.call());
        }

        for(final ServiceFindingMetadata findMetadata : metadata.serviceFindings) {
            // Each finding is resolved in the group named by its own path, not in this service's
            // group. A path with no group only logs a warning, and the field is left unset.
            TreeNode<ServiceGroup> node = groupTree.find(new Path(findMetadata.path));
            if(node != null && node.value != null) {

                ServiceHolder serviceMgr = node.value.getServiceHolder();

                // A dependency on the dispatcher interface is filled at once with this object
                // instead of through a holder.
                if(findMetadata.cls == IDispatcherService.class) {
                    findMetadata.setter.call(singletonSync.get()).call(this);

                }else {
                    // The setter runs when the task from findWithTask delivers a value, which need
                    // not happen before the onLoad call below.
                    Tasker.from(serviceMgr.findWithTask(findMetadata.cls, findMetadata.extra)).await((serviced) -> {
                        findMetadata.setter.call(singletonSync.get()).call(serviced);
                    });
                }

            }else {
                Agl.w("尚未初始化: " + findMetadata.path);


            }
        }

        Object service = singletonSync.get();
        if (metadata.onLoadAction != null) {
            // With two metadata entries that share one implementation class, only the first
            // entry's onLoad runs in this pass.
            if (filterAction(service)) {
                metadata.onLoadAction.call(service, configManager);
            }
        }

        return service;
    }



    /**
     * Uses the instance lists filled during onLoad, so nothing is started if onLoad has not run.
     */
    void onStart() {
        filteredClassNames.clear();

        Action1<ServiceGroup> task = new Action1<ServiceGroup>() {
            @Override
            public void call(ServiceGroup group) {
                for (Tuple2<List<Object>,ServiceProviderMetadata> tuple2 : group.getServices()) {
                    Action1<Object> action = tuple2.item2.onStartAction;
                    if (action == null) {
                        continue;
                    }

                    // A class kept by several entries, e.g. one registered under two interfaces,
                    // is started only for the first of them.
                    for (Object serviceObj : tuple2.item1) {
                        if (filterAction(serviceObj)) {
                            action.call(serviceObj);
                        }
                    }
                }
            }
        };
        // The root group is handled separately, since the breadth-first walk covers only
        // descendants; there is no root group when every service type maps to a named module.
        if (groupTree.value != null) {
            task.call(groupTree.value);
        }
        TreeNode.doBreadthFirst(groupTree, task);

        filteredClassNames.clear();
    }

    /**
     * Mirrors onStart with the unload hooks, visiting the root group first and then its
     * descendants.
     */
    void onUnLoad() {
        filteredClassNames.clear();

        Action1<ServiceGroup> task = new Action1<ServiceGroup>() {
            @Override
            public void call(ServiceGroup group) {
                for (Tuple2<List<Object>,ServiceProviderMetadata> tuple2 : group.getServices()) {
                    Action1<Object> action = tuple2.item2.onUnloadAction;
                    if (action == null) {
                        continue;
                    }

                    for (Object serviceObj : tuple2.item1) {
                        if (filterAction(serviceObj)) {
                            action.call(serviceObj);
                        }
                    }
                }
            }
        };
        if (groupTree.value != null) {
            task.call(groupTree.value);
        }
        TreeNode.doBreadthFirst(groupTree, task);

        filteredClassNames.clear();
    }

    /**
     * Returns true the first time a class name is seen in the current pass, and false for a null
     * service; the set is cleared at the start and end of each pass.
     */
    private boolean filterAction(Object serviceObj) {
        if (serviceObj == null) {
            return false;
        }
        // getCanonicalName gives null for anonymous and local classes, so all such services share
        // one null key and only the first of them passes in a given pass.
        String implType = serviceObj.getClass().getCanonicalName();

        if (filteredClassNames.contains(implType)) {
            return false;
        }else {
            filteredClassNames.add(implType);
            return true;
        }
    }


}
