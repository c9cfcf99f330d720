/*
 * Builds, in one constructor, the graph of helpers, factories and providers that one ad render
 * uses. Shared services come from the parent AppComponent: executors, context and version holders,
 * ad config, trackers and stores. Per-ad values come from the AdContext, the AdSettings and the
 * module and config arguments. Each piece is handed to the later factories that need it, so
 * signals, fetching, rendering, listener and controller providers chain into larger sets and maps,
 * ending in the one given to AdControllerFactory. The overridden accessors at the bottom read
 * finished parts of that graph, and createSubcomponent passes both the parent and this component
 * on.
 */
package app.ads.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Overrides the AdComponent accessors. Every field is final and assigned once in the constructor,
 * except self, which Java initializes before the constructor body runs, so it is already set when
 * the constructor passes it on.
 */
public final class AdRendererComponent extends AdComponent {
  /**
   * Aliases this. It is passed on by createSubcomponent and wrapped in componentInstance, so
   * objects built from it can reach this component's public fields.
   */
  public final AdRendererComponent self = this;
  /**
   * The constructor reads many shared holders from this, such as contextHolder, versionHolder,
   * adConfig, uiExecutor and scheduledExecutor. Each is passed into factories here rather than
   * copied into fields of its own.
   */
  public final AppComponent parent;
  /**
   * Wrapped by helper, read for requestParams in getRequestParams, and passed directly to
   * StorageFactory, RenderModeFactory, ContextHook, ClientHook, ContextMapper and IdProvider.
   */
  public final AdContext context;
  /**
   * getAdSpec returns its spec field. Most of the fields assigned from FileLoader onward are built
   * from it alone, together with a trailing integer.
   */
  public final AdSettings settings;
  /**
   * Built once from context and passed to most factories, so they all receive this one
   * AdContextHelper instead of each wrapping context again.
   */
  public final AdContextHelper helper;
  /**
   * Passed to the request builder, the signal set loader, AdLoaderFactory, ManagerFactory,
   * NetworkSignals and ListenerSignals; getSignalSource reads the same provider object.
   */
  public final ObjectProvider signalsProvider;
  public final ObjectProvider executor;
  public final ObjectProvider renderRequestFactory;
  public final AdRequestBuilder adRequestBuilder;
  public final TimeSource timeProvider;
  public final ObjectProvider loaderProvider;
  /**
   * Input to adFetcher's SignalPipeline, to viewRenderer and to sessionProvider, so all three
   * build on the same pipeline provider.
   */
  public final ObjectProvider renderPipeline;
  public final ObjectProvider signalsFactory;
  public final ObjectProvider rendererFactory;
  public final ObjectProvider adFetcher;
  public final ObjectProvider queueProvider;
  public final ObjectProvider renderDelegate;
  public final ObjectProvider rendererChain;
  public final ObjectProvider dispatcher;
  /**
   * Paired with eventListenerModule to build eight objects: adProcessor, configLoader, urlHelper,
   * stateProvider, threadHelper, reporter, the scoped WebViewFactory and the ImageListener. It is
   * also wrapped by ScopeListener for resultSet.
   */
  public final ObjectProvider scope;
  public final ObjectProvider configProvider;
  /**
   * Read by both the renderResult chain, through its CacheReader, and the TransitionSource behind
   * transitionRenderer, so those two reads go through one CacheWrapper.
   */
  public final CacheWrapper cacheWrapper;
  public final ObjectProvider renderResult;
  public final ObjectProvider bidProvider;
  /**
   * Built early because many later objects take it: the cookie factory, hookProvider,
   * adEventProvider, nativeRenderer, consentProvider, billing, session, the first-, third-party
   * and RTB renderer sources, storage signals and the web view and gesture factories.
   */
  public final ObjectProvider adStorage;
  public final ObjectProvider optOutProvider;
  /**
   * Holds the two string-keyed handler maps the constructor builds: the measurement map and the
   * seven-entry settings map.
   */
  public final TestConfig testConfig;
  public final ObjectProvider renderMode;
  /**
   * Passed to billingProvider, recursiveRenderer and adLoaderFactory; recursiveRenderer and
   * adLoaderFactory also both receive renderMode.
   */
  public final ObjectProvider rendererPool;
  public final ObjectProvider fetchHelper;
  public final AdLoader adLoader;
  /**
   * Wraps adUnitConfig through ofNullable, so a null adUnitConfig is accepted here and
   * viewRenderer and scriptProvider receive an empty holder.
   */
  public final InstanceProvider configHolder;
  public final ObjectProvider viewRenderer;
  public final ObjectProvider loadHelper;
  public final ObjectProvider mediationHelper;
  public final ObjectProvider interstitialProvider;
  public final ObjectProvider appOpenProvider;
  public final AdProcessor adProcessor;
  public final SettingFactory signalCollector;
  public final ObjectProvider renderBridge;
  public final ResultLoader resultLoader;
  public final HookProvider hookProvider;
  public final ObjectProvider adEventProvider;
  public final ObjectProvider nativeRenderer;
  /**
   * The one entry that goes into signalSetBuilder through addCollection; every other signal in
   * that set is added singly.
   */
  public final VendorRenderer vendorRenderer;
  public final ObjectProvider webRenderer;
  public final ObjectProvider viewFactory;
  /**
   * Wraps viewFactory and is passed to both interstitialManager and billingProvider.
   */
  public final BannerHelper bannerHelper;
  public final InterstitialManager interstitialManager;
  public final ViewHelper viewHelper;
  public final ScopeFactory nativeAdLoader;
  public final VideoHelper videoHelper;
  public final DisplayProvider displayProvider;
  public final ConsentProvider consentProvider;
  public final MediaLoader mediaLoader;
  public final ContentSource contentProvider;
  public final PrivacyHelper privacyHelper;
  public final ConsentProvider trackingProvider;
  public final BrowserSettingFactory scriptProvider;
  public final AssetProvider assetProvider;
  public final ScopeFactory bundleProvider;
  public final ObjectProvider webViewProvider;
  public final WebViewLoader webViewLoader;
  public final MraidHelper mraidHelper;
  public final SdkHelper sdkHelper;
  public final ObjectProvider adEventPublisher;
  /**
   * Kept as a plain object, not a cached provider; it is passed both into TransitionSource and
   * directly to AdControllerFactory.
   */
  public final AdRenderer adRenderer;
  public final ObjectProvider transitionRenderer;
  public final ObjectProvider rendererProvider;
  public final ObjectProvider rendererSet;
  public final ObjectProvider clientProvider;
  public final ObjectProvider billingProvider;
  public final ObjectProvider managerProvider;
  public final ObjectProvider sessionProvider;
  public final ObjectProvider rendererFactoryMap;
  /**
   * Gathers the renderer-side providers and is one input of AdControllerFactory.
   */
  public final AdLoaderFactory adLoaderFactory;
  public final ObjectProvider secondaryProvider;
  public final ObjectProvider dispatchProvider;
  /**
   * Built from a literal null, so it never holds an instance; AdControllerFactory receives it in
   * that form.
   */
  public final InstanceProvider nullableHolder;
  public final ContextSource contextSource;
  public final AdViewProvider adViewProvider;
  public final ObjectProvider tertiaryRenderer;
  public final ObjectProvider adBridge;
  public final ObjectProvider contextProvider;
  public final ObjectProvider eventDispatcher;
  public final ObjectProvider networkProvider;
  /**
   * The provider assembled last from the main chains; getAdController casts whatever its get call
   * returns.
   */
  public final ObjectProvider adController;
  public final ConfigLoader configLoader;
  public final FileLoader fileLoader;
  public final ResultHandler resultHandler;
  public final VideoHelper urlHelper;
  public final KeyHolder keyStore;
  public final IdProvider idProvider;
  public final FailHandler failHandler;
  public final ObjectProvider clickHandler;
  public final state.StateProvider stateProvider;
  public final ContentSource logProvider;
  public final JsonProvider jsonProvider;
  public final ResultLoader timerProvider;
  public final ObjectProvider sendProvider;
  public final RenderBridgeFactory threadHelper;
  public final RenderGate renderGate;
  public final LinkResolver linkResolver;
  public final SignalFactory signalFactory;
  public final ObjectProvider sdkProvider;
  public final ObjectProvider shareProvider;
  public final ObjectProvider bridgeProvider;
  public final Reporter reporter;
  public final CacheHelper cacheHelper;
  public final DataProvider dataProvider;
  public final ObjectProvider imageProvider;
  public final ObjectProvider fileProvider;
  public final ActivityHelper activityHelper;
  public final AdEventListener eventListener;
  public final state.SurfaceHelper surfaceHelper;
  public final ObjectProvider contentHelper;
  public final PermissionHelper permissionHelper;
  public final BrowserSettingFactory mediaHelper;

  /**
   * Assigns fields in dependency order: each factory receives fields or locals from earlier lines.
   * Java rejects reading a blank final field by simple name before it is assigned, so a line moved
   * above its inputs will not compile. None of listenerHub, loaderModule, bridgeModule,
   * eventListenerModule, rendererModule, adUnitConfig or webViewConfig is kept in a field; each is
   * only passed into factories.
   */
  public AdRendererComponent(AppComponent parent, ListenerHub listenerHub, LoaderModule loaderModule, BridgeModule bridgeModule, EventListenerModule eventListenerModule, AdSettings settings, AdContext context, rendering.RendererModule rendererModule, AdUnitConfig adUnitConfig, WebViewConfig webViewConfig) {
    this.parent = parent;
    this.context = context;
    this.settings = settings;
    this.helper = new AdContextHelper(context);
    // Wrapped in SingletonProviders.cache, like each ObjectProvider field below, so consumers
    // receive the provider object and call get on it rather than holding a built value.
    this.signalsProvider = SingletonProviders.cache(new SignalSourceFactory(parent.executorService, 4));
    this.executor = SingletonProviders.cache(ExecutorFactories.executor);
    // Needs helper and executor from the lines above. It is then passed to adRequestBuilder, the
    // queue, mediationHelper and interstitialManager.
    this.renderRequestFactory = SingletonProviders.cache(new RenderRequestFactory(parent.requestConfig, parent.clockHolder, helper, executor, tasks.TaskRunners.background));
    this.adRequestBuilder = new AdRequestBuilder(parent.applicationInstance, parent.contextHolder, parent.versionHolder, helper, tasks.TaskRunners.background, signalsProvider, renderRequestFactory);
    this.timeProvider = new TimeSource(parent.contextHolder);
    this.loaderProvider = SingletonProviders.cache(loaders.LoaderFactories.loader);
    // Takes timeProvider and loaderProvider, so both must be assigned first.
    this.renderPipeline = SingletonProviders.cache(new RenderPipelineFactory(parent.contextHolder, timeProvider, parent.versionHolder, com.google.android.play.core.appupdate.d_2.f, loaderProvider));
    this.signalsFactory = SingletonProviders.cache(androidx.activity.n_2.i);
    this.rendererFactory = SingletonProviders.cache(CoreModules.rendererFactory);
    // Reads the static field so the class is initialized before use.
    int mapInitFlag = ProviderMap.initFlag;
    // Capacity 2 matches the two puts below. The resulting map pairs each PipelineStage key with
    // its provider and goes into SignalPipeline next to renderPipeline.
    ProviderMapBuilder stageBuilder = new ProviderMapBuilder(2);
    stageBuilder.put(PipelineStage.SIGNALS, signalsFactory);
    stageBuilder.put(PipelineStage.RENDERER, rendererFactory);
    ProviderMap pipelineStages = stageBuilder.build();
    // The fetcher is not called directly by the accessors; it reaches bidProvider as the first
    // entry in the second list of resultSet.
    this.adFetcher = SingletonProviders.cache(new FetcherFactory(WorkExecutors.shared, new SignalPipeline(renderPipeline, pipelineStages), 2));
    // Reads the static field so the class is initialized before use.
    int setInitFlag = ProviderSet.initFlag;
    // Both entries go into the first list of queueSet and the second list is empty. An ArrayList
    // capacity is only a starting size, so adding more entries still works.
    List queueListeners = new ArrayList<>(2);
    queueListeners.add(androidx.appcompat.app.a0_2.f);
    queueListeners.add(listeners.ListenerFactories.defaultListener);
    ProviderSet queueSet = new ProviderSet(queueListeners, Collections.emptyList());
    this.queueProvider = SingletonProviders.cache(new QueueFactory(renderRequestFactory, queueSet, parent.scheduledExecutor, 2));
    // chainSet is consumed only by rendererChain, together with renderDelegate. dispatcher then
    // joins queueProvider with that chain.
    List chainDelegates = new ArrayList<>(1);
    chainDelegates.add(DelegateFactories.primary);
    ProviderSet chainSet = new ProviderSet(chainDelegates, Collections.emptyList());
    this.renderDelegate = SingletonProviders.cache(new DelegateFactory(loaderProvider, 1));
    this.rendererChain = SingletonProviders.cache(new ChainFactory(chainSet, renderDelegate, 1));
    this.dispatcher = SingletonProviders.cache(new DispatcherFactory(queueProvider, WorkExecutors.shared, rendererChain, 0));
    this.scope = SingletonProviders.cache(new ScopeFactory(parent.eventLogger, parent.applicationInstance, 0));
    // A local, not a field; it wraps scope and becomes the second entry in the second list of
    // resultSet.
    ScopeListener scopeListener = new ScopeListener(scope);
    this.configProvider = SingletonProviders.cache(tasks.TaskRunners.configFactory);
    this.cacheWrapper = new CacheWrapper(new CacheSource(parent.contextHolder), parent.cacheStore);
    // ResultReader combines configProvider with a CacheReader over cacheWrapper and the parent
    // adConfig, so cacheWrapper must be built on the line above.
    this.renderResult = SingletonProviders.cache(new ResultFactory(new ResultReader(configProvider, new CacheReader(cacheWrapper, parent.adConfig)), WorkExecutors.shared, 3));
    // The adds interleave two lists. The first list ends as dispatcher then renderResult, and the
    // second as adFetcher then scopeListener. Wrapped in SignalCollection, the set is the input to
    // bidProvider.
    List resultProviders = new ArrayList<>(2);
    List resultCollections = new ArrayList<>(2);
    resultCollections.add(adFetcher);
    resultProviders.add(dispatcher);
    resultCollections.add(scopeListener);
    resultProviders.add(renderResult);
    ProviderSet resultSet = new ProviderSet(resultProviders, resultCollections);
    // Passed to nativeRenderer, adRenderer, the RTB and third-party renderers, adLoaderFactory,
    // BidSignals, ListenerSignals and AdControllerFactory, so those all share one bid provider
    // object.
    this.bidProvider = SingletonProviders.cache(new BidFactory(WorkExecutors.shared, parent.uiExecutor, new SignalCollection(resultSet), 2));
    // Keys are exact strings, so a lookup spelled or cased differently will not match. Capacity 2
    // matches the two puts.
    ProviderMapBuilder measurementBuilder = new ProviderMapBuilder(2);
    measurementBuilder.put("setAppMeasurementNPA", new SettingFactory(parent.measurementNpa, 1));
    measurementBuilder.put("setInspectorServerData", new InspectorDataFactory(parent.inspector, 0));
    ProviderMap measurementHandlers = measurementBuilder.build();
    this.adStorage = SingletonProviders.cache(new StorageFactory(context, parent.contextHolder, 0));
    // Takes adStorage, which is why adStorage is assigned on the line above.
    CookieFactory cookieFactory = new CookieFactory(adStorage, 0);
    BrowserSettingFactory browserSettingFactory = new BrowserSettingFactory(parent.browserSettings, 0);
    this.optOutProvider = SingletonProviders.cache(new OptOutFactory(parent.adConfig, 0));
    VerticalOptOutFactory verticalOptOutFactory = new VerticalOptOutFactory(parent.adConfig, 0);
    ConsentConfigFactory consentConfigFactory = new ConsentConfigFactory(parent.contextHolder, 0);
    GestureFactory gestureFactory = new GestureFactory(parent.inspector, 0);
    TestModeFactory testModeFactory = new TestModeFactory(parent.inspector, 0);
    // Seven puts for a capacity of seven. Of the seven handlers only optOutProvider is also kept
    // as a field; the rest are locals used only in this map.
    ProviderMapBuilder settingBuilder = new ProviderMapBuilder(7);
    settingBuilder.put("setCookie", cookieFactory);
    settingBuilder.put("setRenderInBrowser", browserSettingFactory);
    settingBuilder.put("contentUrlOptedOutSetting", optOutProvider);
    settingBuilder.put("contentVerticalOptedOutSetting", verticalOptOutFactory);
    settingBuilder.put("setAppMeasurementConsentConfig", consentConfigFactory);
    settingBuilder.put("setInspectorGesture", gestureFactory);
    settingBuilder.put("setTestMode", testModeFactory);
    ProviderMap settingHandlers = settingBuilder.build();
    this.testConfig = new TestConfig(measurementHandlers, settingHandlers);
    // Bundles four parent services for RendererPoolFactory, which also needs rendererModule and
    // the renderMode assigned next.
    RendererPoolConfig poolConfig = new RendererPoolConfig(parent.webViewFactory, parent.httpClient, parent.adapterRegistry, parent.timer);
    this.renderMode = SingletonProviders.cache(new RenderModeFactory(context, executor));
    this.rendererPool = SingletonProviders.cache(new RendererPoolFactory(rendererModule, parent.scheduledExecutor, poolConfig, renderMode, parent.rendererRegistry));
    this.fetchHelper = SingletonProviders.cache(new ResultFactory(parent.contextHolder, parent.clockHolder, 4));
    // The first entry of rendererProviders, which becomes part of rendererSet.
    this.adLoader = new AdLoader(loaderModule, fetchHelper, 1);
    this.configHolder = InstanceProvider.ofNullable(adUnitConfig);
    // Combines renderPipeline with configHolder. loadHelper, secondaryProvider, tertiaryRenderer,
    // clickHandler, sendProvider and shareProvider are each built on top of it.
    this.viewRenderer = SingletonProviders.cache(new ViewRendererFactory(renderPipeline, configHolder, 0));
    this.loadHelper = SingletonProviders.cache(new ResultFactory(viewRenderer, WorkExecutors.shared, 2));
    this.mediationHelper = SingletonProviders.cache(new MediationFactory(renderRequestFactory, parent.requestConfig, 0));
    // interstitialProvider and mediationHelper are passed together to three providers:
    // appOpenProvider, eventDispatcher and bridgeProvider.
    this.interstitialProvider = SingletonProviders.cache(new InterstitialFactory(renderDelegate, parent.timer, parent.clockHolder, 2));
    this.appOpenProvider = SingletonProviders.cache(new InterstitialFactory(mediationHelper, WorkExecutors.shared, interstitialProvider, 1));
    this.adProcessor = new AdProcessor(eventListenerModule, scope);
    this.signalCollector = new SettingFactory(settings, 2);
    this.renderBridge = SingletonProviders.cache(new RenderBridgeFactory(parent.inspector, helper, executor));
    this.resultLoader = new ResultLoader(renderBridge, WorkExecutors.shared, 0);
    // Built on adStorage and shared by adEventProvider, trackingProvider and adRenderer.
    this.hookProvider = new HookProvider(adStorage);
    this.adEventProvider = SingletonProviders.cache(new ScopeFactory(adStorage, hookProvider, 1));
    this.nativeRenderer = SingletonProviders.cache(new ResultLoader(bidProvider, adStorage, 1));
    this.vendorRenderer = new VendorRenderer(new VendorFactory(WorkExecutors.shared, 2), parent.uiExecutor, 2);
    this.webRenderer = SingletonProviders.cache(new WebRendererFactory(parent.scheduledExecutor, parent.clockHolder, helper));
    this.viewFactory = SingletonProviders.cache(new ViewFactoryProvider(parent.scheduledExecutor, webRenderer));
    this.bannerHelper = new BannerHelper(viewFactory);
    // Draws on bannerHelper, viewFactory, fetchHelper and renderRequestFactory, so all of them
    // must be assigned before it.
    this.interstitialManager = new InterstitialManager(bannerHelper,
                                       parent.activityTracker,
                                       viewFactory,
                                       fetchHelper,
                                       helper,
                                       renderRequestFactory);
    this.viewHelper = new ViewHelper(parent.consentStore, helper, parent.contextHolder, parent.urlHandler);
    this.nativeAdLoader = new ScopeFactory(parent.scheduledExecutor, helper, 2);
    // The one-runner set is passed to both videoHelper and mediaLoader.
    List runners = new ArrayList<>(1);
    runners.add(tasks.TaskRunners.background);
    ProviderSet runnerSet = new ProviderSet(runners, Collections.emptyList());
    this.videoHelper = new VideoHelper(WorkExecutors.shared, parent.contextHolder, runnerSet, 1);
    this.displayProvider = new DisplayProvider(WorkExecutors.shared,
                                   parent.pingSender,
                                   parent.sessionStore,
                                   parent.contentStore,
                                   1);
    this.consentProvider = new ConsentProvider(adStorage, WorkExecutors.shared, 1);
    this.mediaLoader = new MediaLoader(runnerSet, 1);
    this.contentProvider = new ContentSource(new ContextHook(context), 1);
    this.privacyHelper = new PrivacyHelper(parent.contextHolder, WorkExecutors.shared, 2);
    this.trackingProvider = new ConsentProvider(hookProvider, adEventProvider, 2);
    this.scriptProvider = new BrowserSettingFactory(configHolder, 2);
    this.assetProvider = new AssetProvider(WorkExecutors.shared,
                                 helper,
                                 parent.versionHolder,
                                 parent.clockHolder,
                                 2);
    this.bundleProvider = new ScopeFactory(WorkExecutors.shared, parent.contextHolder, 3);
    this.webViewProvider = SingletonProviders.cache(new WebViewFactory(parent.userAgent, parent.contextHolder, WorkExecutors.shared, 1));
    this.webViewLoader = new WebViewLoader(webViewProvider, WorkExecutors.shared, 5);
    this.mraidHelper = new MraidHelper(parent.contextHolder, parent.versionHolder, parent.deviceInfo);
    this.sdkHelper = new SdkHelper(WorkExecutors.shared, parent.contextHolder, 1);
    // Each local from here through sharedTestModeFactory exists only to be added to
    // signalSetBuilder; adEventPublisher, assigned among them, is the one kept as a field.
    LinkFactory linkFactory = new LinkFactory(WorkExecutors.shared, 1);
    DisplayFactory displayFactory = new DisplayFactory(parent.displayInfo, WorkExecutors.shared, parent.contextHolder, 2);
    // CookieFactory is built here from an executor instead of adStorage. Several classes, such as
    // SignalSourceFactory, GestureFactory, TestModeFactory and ScopeFactory, are constructed with
    // different argument lists in this constructor, so the class name alone does not tell which
    // provider a value is.
    CookieFactory sharedCookieFactory = new CookieFactory(WorkExecutors.shared, 1);
    SignalSourceFactory browserSignalFactory = new SignalSourceFactory(parent.browserSettings, 3);
    UrlFactory urlFactory = new UrlFactory(WorkExecutors.shared, parent.urlHandler, 2);
    // Used both by webViewEventFactory and by the PublisherSource inside rtbRenderer.
    this.adEventPublisher = SingletonProviders.cache(new GestureFactory(parent.pingSender, 2));
    WebViewEventFactory webViewEventFactory = new WebViewEventFactory(parent.uiExecutor,
                                 tasks.TaskRunners.background,
                                 parent.videoSettings,
                                 adStorage,
                                 helper,
                                 adEventPublisher,
                                 parent.pingSender,
                                 parent.clickTracker);
    HeaderFactory headerFactory = new HeaderFactory(WorkExecutors.shared, parent.contextHolder, 2);
    // webViewConfig may be null; ofNullable keeps the factory's holder empty in that case.
    SignalFactory webViewSignalFactory = new SignalFactory(InstanceProvider.ofNullable(webViewConfig), 4);
    MediationFactory logFactory = new MediationFactory(loaderProvider, executor, 4);
    DialogFactory dialogFactory = new DialogFactory(WorkExecutors.shared,
                                              parent.mediationStore,
                                              helper,
                                              tasks.TaskRunners.background,
                                              1);
    PropertyFactory propertyFactory = new PropertyFactory(WorkExecutors.shared, parent.inspector, 2);
    GestureHandlerFactory gestureHandlerFactory = new GestureHandlerFactory(parent.uiExecutor,
                                             tasks.TaskRunners.background,
                                             adStorage,
                                             helper,
                                             parent.applicationInstance);
    KeepAliveFactory keepAliveFactory = new KeepAliveFactory(WorkExecutors.shared, helper, 1);
    CreativeViewFactory creativeViewFactory = new CreativeViewFactory(parent.contextHolder, parent.urlHandler, parent.uiExecutor);
    EventDispatcherFactory pageEventFactory = new EventDispatcherFactory(WorkExecutors.shared, helper, parent.pageTracker, 1);
    ContextFactory contextFactory = new ContextFactory(parent.contextHolder, 1);
    PageFactory pageFactory = new PageFactory(parent.contextHolder, WorkExecutors.shared, helper, parent.versionHolder, 1);
    TestModeFactory sharedTestModeFactory = new TestModeFactory(WorkExecutors.shared, 2);
    // 36 single providers and one collection provider.
    ProviderSetBuilder signalSetBuilder = new ProviderSetBuilder(36, 1);
    // Two of the 36 single entries come straight from the parent, consentStore and privacyStore.
    // The counts given to the builder should be kept in step with these calls when a signal is
    // added or removed.
    signalSetBuilder.addCollection(vendorRenderer);
    signalSetBuilder.add(interstitialManager);
    signalSetBuilder.add(viewHelper);
    signalSetBuilder.add(nativeAdLoader);
    signalSetBuilder.add(videoHelper);
    signalSetBuilder.add(displayProvider);
    signalSetBuilder.add(consentProvider);
    signalSetBuilder.add(mediaLoader);
    signalSetBuilder.add(contentProvider);
    signalSetBuilder.add(privacyHelper);
    signalSetBuilder.add(trackingProvider);
    signalSetBuilder.add(scriptProvider);
    signalSetBuilder.add(assetProvider);
    signalSetBuilder.add(bundleProvider);
    signalSetBuilder.add(webViewLoader);
    signalSetBuilder.add(mraidHelper);
    signalSetBuilder.add(this.parent.consentStore);
    signalSetBuilder.add(sdkHelper);
    signalSetBuilder.add(this.parent.privacyStore);
    signalSetBuilder.add(linkFactory);
    signalSetBuilder.add(displayFactory);
    signalSetBuilder.add(sharedCookieFactory);
    signalSetBuilder.add(browserSignalFactory);
    signalSetBuilder.add(urlFactory);
    signalSetBuilder.add(webViewEventFactory);
    signalSetBuilder.add(headerFactory);
    signalSetBuilder.add(webViewSignalFactory);
    signalSetBuilder.add(logFactory);
    signalSetBuilder.add(dialogFactory);
    signalSetBuilder.add(propertyFactory);
    signalSetBuilder.add(gestureHandlerFactory);
    signalSetBuilder.add(keepAliveFactory);
    signalSetBuilder.add(creativeViewFactory);
    signalSetBuilder.add(pageEventFactory);
    signalSetBuilder.add(contextFactory);
    signalSetBuilder.add(pageFactory);
    signalSetBuilder.add(sharedTestModeFactory);
    // Consumed only by the SignalSetLoader built into adRenderer.
    ProviderSet signalSet = signalSetBuilder.build();
    this.adRenderer = new AdRenderer(bidProvider,
                              parent.versionHolder,
                              hookProvider,
                              timeProvider,
                              adEventProvider,
                              nativeRenderer,
                              parent.adConfig,
                              loaderProvider,
                              new SignalSetLoader(parent.contextHolder,
                                      signalSet,
                                      signalsProvider,
                                      parent.adapterRegistry),
                              helper);
    // Wraps adRenderer, configProvider, cacheWrapper and the ad config; rendererProvider and
    // imageProvider are both built on it.
    this.transitionRenderer = SingletonProviders.cache(new TransitionFactory(new TransitionSource(parent.contextHolder,
                                                    adRenderer,
                                                    configProvider,
                                                    cacheWrapper,
                                                    parent.adConfig), parent.adConfig, 3));
    this.rendererProvider = SingletonProviders.cache(new RendererProviderFactory(transitionRenderer, 1));
    // Five entries in the first list and two in the second. With settings, the set becomes
    // rendererSet, which getRendererSet reads and adLoaderFactory receives.
    List rendererProviders = new ArrayList<>(5);
    List rendererCollections = new ArrayList<>(2);
    rendererProviders.add(adLoader);
    rendererProviders.add(loadHelper);
    rendererProviders.add(appOpenProvider);
    rendererCollections.add(adProcessor);
    rendererCollections.add(signalCollector);
    rendererProviders.add(resultLoader);
    rendererProviders.add(rendererProvider);
    ProviderSet rendererProviderSet = new ProviderSet(rendererProviders, rendererCollections);
    this.rendererSet = SingletonProviders.cache(new StorageFactory(settings, rendererProviderSet, 1));
    ClientHook clientHook = new ClientHook(context);
    // Passed only to billingProvider.
    this.clientProvider = SingletonProviders.cache(com.android.billingclient.api.g0_2.l);
    this.billingProvider = SingletonProviders.cache(new BillingFactory(rendererPool,
                                         parent.versionHolder,
                                         bannerHelper,
                                         parent.activityTracker,
                                         adStorage,
                                         clientHook,
                                         clientProvider,
                                         parent.scheduledExecutor,
                                         parent.userAgent));
    // Gives rtbRenderer, firstPartyRenderer and the ThirdPartyAdapterSource a reference back to
    // this component. At this point fields assigned further down, such as adController, are still
    // null.
    InstanceProvider componentInstance = InstanceProvider.of(self);
    RtbRenderer rtbRenderer = new RtbRenderer(bidProvider,
                                        parent.adapterFactory,
                                        new RtbRendererSource(adStorage, componentInstance),
                                        new PublisherSource(adEventPublisher),
                                        0);
    // managerProvider is used only by sessionProvider, and sessionProvider only by
    // firstPartyRenderer.
    this.managerProvider = SingletonProviders.cache(new ManagerFactory(parent.contextHolder, parent.uiExecutor, parent.packageInfo, signalsProvider));
    this.sessionProvider = SingletonProviders.cache(new SessionFactory(adStorage,
                                         parent.userAgent,
                                         managerProvider,
                                         parent.versionHolder,
                                         parent.flags,
                                         renderPipeline,
                                         new VendorFactory(parent.reportingConfig, 0),
                                         parent.responseCache));
    FirstPartyRenderer firstPartyRenderer = new FirstPartyRenderer(componentInstance,
                                                    adStorage,
                                                    parent.networkState,
                                                    sessionProvider,
                                                    helper,
                                                    parent.versionHolder,
                                                    parent.responseCache);
    // Maps context and settings through their mappers and reuses rendererPool and renderMode, the
    // same pair adLoaderFactory gets.
    RecursiveRenderer recursiveRenderer = new RecursiveRenderer(parent.applicationInstance,
                                              new ContextMapper(context),
                                              new SettingsMapper(settings),
                                              rendererPool,
                                              renderMode);
    ThirdPartyRenderer thirdPartyRenderer = new ThirdPartyRenderer(bidProvider,
                                                parent.adapterFactory,
                                                parent.thirdPartyLoader,
                                                new ThirdPartyAdapterSource(adStorage,
                                                        componentInstance,
                                                        WorkExecutors.shared,
                                                        1));
    // Four exact string keys, one per renderer, each ending in AppOpenInterstitial. The built map
    // is wrapped as rendererFactoryMap.
    ProviderMapBuilder rendererBuilder = new ProviderMapBuilder(4);
    rendererBuilder.put("RtbRendererAppOpenInterstitial", rtbRenderer);
    rendererBuilder.put("FirstPartyRendererAppOpenInterstitial", firstPartyRenderer);
    rendererBuilder.put("RecursiveRendererAppOpenInterstitial", recursiveRenderer);
    rendererBuilder.put("ThirdPartyRendererAppOpenInterstitial", thirdPartyRenderer);
    ProviderMap rendererMap = rendererBuilder.build();
    this.rendererFactoryMap = SingletonProviders.cache(new RendererMapFactory(rendererMap, 0));
    // Every provider argument here must already exist, which puts it after the renderer map and
    // billing provider.
    this.adLoaderFactory = new AdLoaderFactory(parent.contextHolder,
                                   bidProvider,
                                   rendererPool,
                                   rendererSet,
                                   billingProvider,
                                   parent.rendererRegistry,
                                   rendererFactoryMap,
                                   parent.uiExecutor,
                                   renderMode,
                                   signalsProvider);
    // One of six objects built from the listenerHub and viewFactory pair, with listenerAdapter,
    // resultHandler, failHandler, timerProvider and sdkProvider.
    ListenerBinding listenerBinding = new ListenerBinding(listenerHub, viewFactory, 0);
    this.secondaryProvider = SingletonProviders.cache(new TransitionFactory(viewRenderer, WorkExecutors.shared, 1));
    List dispatchProviders = new ArrayList<>(2);
    dispatchProviders.add(listenerBinding);
    dispatchProviders.add(secondaryProvider);
    this.dispatchProvider = SingletonProviders.cache(new DispatchFactory(new ProviderSet(dispatchProviders, Collections.emptyList())));
    // This empty holder is the one passed to AdControllerFactory.
    this.nullableHolder = InstanceProvider.ofNullable(null);
    AdViewSource adViewSource = new AdViewSource(parent.contextHolder);
    // Shared by networkRequestSource and DeviceSignals, both of which read the parent's location
    // info through it.
    this.contextSource = new ContextSource(parent.locationInfo);
    // Passed to both adViewProvider and storageSignals.
    NetworkRequestSource networkRequestSource = new NetworkRequestSource(parent.contextHolder,
                                          parent.networkInfo,
                                          contextSource,
                                          parent.networkMonitor,
                                          parent.executorService);
    this.adViewProvider = new AdViewProvider(adViewSource,
                                  networkRequestSource,
                                  parent.executorService,
                                  parent.contextHolder,
                                  parent.versionHolder);
    StorageSignals storageSignals = new StorageSignals(new StorageReader(adStorage), networkRequestSource);
    NetworkSignals networkSignals = new NetworkSignals(parent.contextHolder,
                                                          helper,
                                                          storageSignals,
                                                          parent.uiExecutor,
                                                          configProvider,
                                                          signalsProvider);
    // A single entry under the exact key Network. The lazy map is paired with listenerSet to form
    // networkSignalSet.
    LazyMapBuilder networkSignalBuilder = new LazyMapBuilder();
    networkSignalBuilder.put("Network", networkSignals);
    LazyProviderMap networkSignalMap = networkSignalBuilder.build();
    ListenerAdapter listenerAdapter = new ListenerAdapter(listenerHub, viewFactory, 0);
    this.tertiaryRenderer = SingletonProviders.cache(new VendorRenderer(viewRenderer, WorkExecutors.shared, 1));
    this.adBridge = SingletonProviders.cache(new AdBridgeFactory(parent.contextHolder,
                                  helper,
                                  parent.versionHolder,
                                  parent.adConfig,
                                  parent.sessionStore,
                                  parent.executorService));
    this.contextProvider = SingletonProviders.cache(new BridgeContextFactory(bridgeModule, adBridge, 0));
    this.eventDispatcher =
        SingletonProviders.cache(new EventDispatcherFactory(mediationHelper, WorkExecutors.shared, interstitialProvider, 0));
    // WebViewFactory is built here from eventListenerModule and scope, unlike webViewProvider's
    // factory, and goes into the second list of listenerSet.
    WebViewFactory scopedWebViewFactory = new WebViewFactory(eventListenerModule, scope);
    SettingsListener settingsListener = new SettingsListener(settings, 0);
    HeaderFactory bridgeHeaderFactory = new HeaderFactory(renderBridge, WorkExecutors.shared, 1);
    this.networkProvider = SingletonProviders.cache(new NetworkFactory(new DisplaySignals(parent.contextHolder, parent.displayInfo),
                                          WorkExecutors.shared, 1));
    // The first list ends as listenerAdapter, tertiaryRenderer, contextProvider, eventDispatcher,
    // bridgeHeaderFactory and networkProvider; the second as scopedWebViewFactory and
    // settingsListener.
    List listenerProviders = new ArrayList<>(6);
    List listenerCollections = new ArrayList<>(2);
    listenerProviders.add(listenerAdapter);
    listenerProviders.add(tertiaryRenderer);
    listenerProviders.add(contextProvider);
    listenerProviders.add(eventDispatcher);
    listenerCollections.add(scopedWebViewFactory);
    listenerCollections.add(settingsListener);
    listenerProviders.add(bridgeHeaderFactory);
    listenerProviders.add(networkProvider);
    // This one listenerSet is given to both networkSignalSet and listenerSignals.
    ListenerSet listenerSet = new ListenerSet(new ProviderSet(listenerProviders, listenerCollections));
    NetworkSignalSet networkSignalSet = new NetworkSignalSet(networkSignalMap, listenerSet);
    BidSignals bidSignals = new BidSignals(new ExecutorSignals(new ExecutorSource(parent.contextHolder,
                                                              parent.uiExecutor)),
                                              bidProvider);
    // Combines a screen source on the ui executor with device signals that take contextSource and
    // several executors; the result goes into listenerSignals.
    ScreenSignals screenSignals = new ScreenSignals(new ScreenSource(parent.contextHolder,
                                                              parent.uiExecutor),
                                                      new DeviceSignals(parent.contextHolder,
                                                              parent.screenInfo,
                                                              parent.audioInfo,
                                                              CoreModules.ioExecutor,
                                                              contextSource,
                                                              WorkExecutors.shared,
                                                              NetworkModules.defaults,
                                                              0));
    ListenerSignals listenerSignals = new ListenerSignals(listenerSet,
                                              screenSignals,
                                              bidProvider,
                                              helper,
                                              parent.versionHolder,
                                              parent.executorService,
                                              signalsProvider,
                                              parent.contextHolder);
    // Assembled from the request builder, test config, loader factory, dispatch, nullable holder,
    // view provider, renderer, network signals, render mode, bid signals and listener signals. It
    // comes after every chain it uses, because each of those must be assigned first.
    this.adController = SingletonProviders.cache(new AdControllerFactory(adRequestBuilder,
                                      helper,
                                      bidProvider,
                                      testConfig,
                                      adLoaderFactory,
                                      dispatchProvider,
                                      nullableHolder,
                                      adViewProvider,
                                      adRenderer,
                                      networkSignalSet,
                                      renderMode,
                                      bidSignals,
                                      listenerSignals));
    // From here on, no field is read while another field is being built. Most are built from
    // settings alone, from the eventListenerModule and scope pair, from listenerHub and
    // viewFactory, or on top of an earlier provider.
    this.configLoader = new ConfigLoader(eventListenerModule, scope);
    this.fileLoader = new FileLoader(settings, 1);
    this.resultHandler = new ResultHandler(listenerHub, viewFactory, 0);
    this.urlHelper = new VideoHelper(eventListenerModule, scope);
    this.keyStore = new KeyHolder(settings, 1);
    this.idProvider = new IdProvider(context);
    this.failHandler = new FailHandler(listenerHub, viewFactory, 0);
    // clickHandler, sendProvider and shareProvider all wrap viewRenderer on WorkExecutors.shared
    // and differ only in class and trailing integer.
    this.clickHandler = SingletonProviders.cache(new ClickFactory(viewRenderer, WorkExecutors.shared, 0));
    this.stateProvider = new state.StateProvider(eventListenerModule, scope);
    this.logProvider = new ContentSource(settings, 2);
    this.jsonProvider = new JsonProvider(settings, 0);
    this.timerProvider = new ResultLoader(listenerHub, viewFactory);
    this.sendProvider = SingletonProviders.cache(new SendFactory(viewRenderer, WorkExecutors.shared, 3));
    this.threadHelper = new RenderBridgeFactory(eventListenerModule, scope);
    this.renderGate = new RenderGate(settings, 1);
    this.linkResolver = new LinkResolver(settings, 0);
    this.signalFactory = new SignalFactory(settings, 5);
    this.sdkProvider = SingletonProviders.cache(new SdkFactory(listenerHub, viewFactory, 0));
    this.shareProvider = SingletonProviders.cache(new ShareFactory(viewRenderer, WorkExecutors.shared, 5));
    this.bridgeProvider = SingletonProviders.cache(new BridgeFactory(mediationHelper, WorkExecutors.shared, interstitialProvider, 1));
    this.reporter = new Reporter(eventListenerModule, scope);
    this.cacheHelper = new CacheHelper(settings, 1);
    this.dataProvider = new DataProvider(settings, 1);
    // Built on transitionRenderer rather than viewRenderer, unlike the other SendFactory provider.
    this.imageProvider = SingletonProviders.cache(new SendFactory(transitionRenderer, WorkExecutors.shared, 4));
    ImageListener imageListener = new ImageListener(eventListenerModule, scope);
    state.SettingsSignal settingsSignal = new state.SettingsSignal(settings, 3);
    // The first list is empty and both entries go into the second; fileProvider wraps that set.
    List fileCollections = new ArrayList<>(2);
    fileCollections.add(imageListener);
    fileCollections.add(settingsSignal);
    this.fileProvider = SingletonProviders.cache(new SignalFactory(new ProviderSet(Collections.emptyList(), fileCollections), 1));
    this.activityHelper = new ActivityHelper(settings, 2);
    // The only field constructed with no arguments.
    this.eventListener = new AdEventListener();
    this.surfaceHelper = new state.SurfaceHelper(settings, 1);
    ContentSignal contentSignal = new ContentSignal(settings, 2);
    // One collection entry and an empty first list, wrapped into contentHelper.
    List contentCollections = new ArrayList<>(1);
    contentCollections.add(contentSignal);
    this.contentHelper =
        SingletonProviders.cache(new VendorFactory(new ProviderSet(Collections.emptyList(), contentCollections), 1));
    this.permissionHelper = new PermissionHelper(settings, 0);
    this.mediaHelper = new BrowserSettingFactory(settings, 4);
  }

  /**
   * Returns the very object held in context.requestParams after passing it to n_2.s; this method
   * makes no copy of it.
   */
  @Override
  public final RequestParams getRequestParams() {
    RequestParams requestParams = context.requestParams;
    androidx.activity.n_2.s(requestParams);
    return requestParams;
  }

  /**
   * Calls get on the cached provider, then casts. A provider yielding any other type would throw
   * ClassCastException at this cast.
   */
  @Override
  public final AdController getAdController() {
    return (AdController) adController.get();
  }

  /**
   * Each call builds a new AdSubcomponent. Passing parent and self gives it both the app-wide and
   * this ad's fields, while the caller supplies the three modules.
   */
  @Override
  public final AdSubcomponent createSubcomponent(SubcomponentModule subcomponentModule, OverlayModule overlayModule, ListenerModule listenerModule) {
    return new AdSubcomponent(parent, self, subcomponentModule, overlayModule, listenerModule);
  }

  /**
   * Reads spec straight from the settings passed to the constructor, with no provider involved.
   */
  @Override
  public final AdSpec getAdSpec() {
    return settings.spec;
  }

  /**
   * Reads from the same provider object that was passed to adRequestBuilder and the other signal
   * consumers, then casts the result.
   */
  @Override
  public final SignalSource getSignalSource() {
    return (SignalSource) signalsProvider.get();
  }

  /**
   * Casts what the rendererSet provider yields; that provider was built from settings and the
   * five-plus-two rendererProviderSet.
   */
  @Override
  public final RendererSet getRendererSet() {
    return (RendererSet) rendererSet.get();
  }
}
