/*
 * Renders an HTML page for a request from exactly one body action and any number of template
 * actions. The body action is sent to a redirect, invalid-result or normal renderer, and each
 * renderer is wrapped in ResultRendererWrapper. The wrapper tells build whether the renderer
 * writes the response itself or returns a string. A returned string is either written alone or
 * placed as actionBody in a Velocity skeleton template, together with the output of each template
 * action. An InvalidRequest can survive a redirect: it is stored in the session under a random
 * key, passed as parameter m, and reattached on the next request. Subclasses choose how Velocity
 * templates are loaded and how exceptions are shown.
 */
package pt.opensoft.webmvc.view;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.io.ResourceNotFoundException;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.ClassCache;
import pt.opensoft.util.RandomUtil;
import pt.opensoft.util.StringUtil;
import pt.opensoft.webmvc.action.ActionMapper;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Actionable;

public abstract class DefaultViewBuilder implements ViewBuilder {

    /**
     * Used to load Result classes by name through ClassCache and to obtain the ActionMapper
     * instance.
     */
    protected ClassLoader classLoader;

    protected HttpServletRequest request;

    protected HttpServletResponse response;

    /**
     * build requires this list to hold exactly one wrapper.
     */
    protected List<ActionWrapper> bodyActions;

    /**
     * Rendered in order after the body action; each one's output goes into the skeleton template
     * context.
     */
    protected List<ActionWrapper> templateActions;

    protected Logger logger;

    public DefaultViewBuilder(Logger logger, ClassLoader classLoader, HttpServletRequest request, HttpServletResponse response, List<ActionWrapper> bodyActions, List<ActionWrapper> templateActions) {
        this.classLoader = classLoader;
        this.request = request;
        this.response = response;
        this.bodyActions = bodyActions;
        this.templateActions = templateActions;

        this.logger = logger;
    }

    @Override
    public void buildOk() throws Exception {
        // The choice between normal and invalid rendering is made later in doTheRenderingForBody
        // from getInvalid(), so both entry points share build.
        build();
    }

    @Override
    public void buildInvalid() throws Exception {
        build();
    }

    @Override
    abstract public void buildExceptionForDeveloper(Exception e) throws Exception;

    @Override
    abstract public void buildExceptionForUser(Exception ex) throws Exception;

    /**
     * Runs the body action's renderer first. It then either lets that renderer write the response
     * itself (redirects and non-HTML results) or takes its output as a string and, when the URI
     * has a skeleton template, merges it with the template actions' output.
     */
    protected void build() throws Exception {

        // Strips the context path to get the URI that ActionMapper knows, e.g. "/app/conta/ver"
        // with context "/app" becomes "/conta/ver"; replaceFirst treats the context path as a
        // regular expression.
        String _requestUri = request.getRequestURI().replaceFirst(request.getContextPath(), "");

        // Exactly one body action is required; an empty list also ends here, before get(0) could
        // fail.
        if (bodyActions.size() != 1) {
            throw new RuntimeException("ERRO GRAVE: o seguinte URI deu origem a mais que um Body ActionWrapper: " + _requestUri);
        }

        /* 
         * Primeiro renderizar action correspondente ao body
         */
        ActionWrapper _bodyActionWrapper = bodyActions.get(0);
        ResultRendererWrapper _bodyResultRendererWrapper = doTheRenderingForBody(_bodyActionWrapper);

        // True for redirects and for typed results that are neither REDIRECT nor HTML; these
        // renderers write to the response themselves and no skeleton is applied.
        if (_bodyResultRendererWrapper.canRenderToResponse()) {
            _bodyResultRendererWrapper.renderToResponse();
            return;

        } else if (_bodyResultRendererWrapper.canRetrieveRendererContent()) {
            // The skeleton is looked up by the stripped URI; ActionMapper receives the body
            // wrapper only when it carries an InvalidRequest, and null otherwise.
            String _template = ActionMapper.getInstance(classLoader).getTemplateSkeleton(_requestUri, _bodyActionWrapper.getInvalid() != null ? _bodyActionWrapper : null);

            // With no skeleton, the body's rendered string is the whole page, written as
            // text/html.
            if (StringUtil.isEmpty(_template)) {
                response.setContentType("text/html");
                response.getWriter().write(_bodyResultRendererWrapper.getRendererContent());
                response.getWriter().flush();
                return;
            }

            // Created before the template actions are rendered so that all their output goes into
            // one shared context.
            VelocityRenderer _velocityTemplateRenderer = getNewVelocityRendererInstance(_template);
            /*
             * Segundo renderizar todos os restantes templateactions
             */
            for (ActionWrapper _templateActionWrapper : templateActions) {
                // Template actions always take the normal result path, never the redirect or
                // invalid one, and the m parameter is not checked for them.
                ResultRendererWrapper _templateResultRendererWrapper = doTheRenderingForTemplate(_templateActionWrapper);

                if (_templateResultRendererWrapper.canRetrieveRendererContent()) {
                    // adicionar ao contexto da template
                    _velocityTemplateRenderer.addToContext(_templateActionWrapper.getActionName(), _templateResultRendererWrapper.getRendererContent());
                    // An action named "menu", for example, is exposed as $menu with its rendered
                    // string and as $menuAction with its instance.
                    _velocityTemplateRenderer.addToContext(_templateActionWrapper.getActionName() + "Action", _templateActionWrapper.getActionInstance());
                } else {
                    // Template actions whose result cannot return a string, such as redirects, are
                    // skipped with a warning and do not fail the page.
                    logger.warning("NOT GOING TO RENDER TEMPLATE ACTION: " + _templateActionWrapper.getActionName() + " - NON-RETRIEVABLE RENDERER CONTENT !!!");
                }
            }

            // Set by doTheRenderingForBody from the session when the request carried an m
            // parameter.
            if (_bodyActionWrapper.getMessage() != null) {
                _velocityTemplateRenderer.addToContext("message", _bodyActionWrapper.getMessage());
            }

            if (_bodyActionWrapper.getInvalid() != null) {
                _velocityTemplateRenderer.addToContext("invalid", _bodyActionWrapper.getInvalid());
            }

            /*
             * Passar o conteúdo previamente gerado pela action do body para a
             * variável actionBody da template a renderizar
             */
            _velocityTemplateRenderer.addToContext("actionBody", _bodyResultRendererWrapper.getRendererContent());

            //renderizar o conteúdo obtido a partir da template skeleton para o response
            response.setContentType("text/html");
            response.getWriter().write(_velocityTemplateRenderer.render());
            response.getWriter().flush();

            return;

        } else {
            throw new RuntimeException("ERRO GRAVE: ResultRendererWrapper não pode devolver conteudo nem escreve na resposta: " + _bodyActionWrapper.getActionName());
        }
    }

    /**
     * Picks the renderer for the body action in priority order (redirect, then invalid, then ok),
     * after attaching any message carried across a redirect.
     */
    private ResultRendererWrapper doTheRenderingForBody(ActionWrapper actionWrapper) throws Exception {
        if (request.getParameter("m") != null && bodyActions.contains(actionWrapper)) {
            // The m value is the session key under which doTheRenderingForInvalidResult stored an
            // InvalidRequest before redirecting; getSession() creates a session if none exists.
            InvalidRequest message = (InvalidRequest) request.getSession().getAttribute(request.getParameter("m"));

            if (message != null) {
                actionWrapper.setMessage(message);
            }
        }
        // A redirect takes precedence even when an InvalidRequest is present.
        if (actionWrapper.isRedirect())
            return doTheRenderingForRedirect(actionWrapper);
        else if (actionWrapper.getInvalid() != null)
            return doTheRenderingForInvalidResult(actionWrapper);
        else
            return doTheRenderingOk(actionWrapper);
    }

    /**
     * Template actions get no redirect or invalid handling and always use the normal result
     * lookup.
     */
    private ResultRendererWrapper doTheRenderingForTemplate(ActionWrapper actionWrapper) throws Exception {
        return doTheRenderingOk(actionWrapper);
    }

    /**
     * Prefers the Result class named by getResultClassName. Only when that class cannot be loaded
     * does it fall back to the action's default Velocity template. When neither exists, it fails
     * with a message naming both.
     */
    private ResultRendererWrapper doTheRenderingOk(ActionWrapper actionWrapper) throws Exception, IOException {
        String resultName = actionWrapper.getResultClassName();
        ResultRendererWrapper rendererWrapper;
        try {
            rendererWrapper = doTheRenderingForResult(actionWrapper, resultName);
        } catch (ClassNotFoundException classNotFound) {
            try {
                rendererWrapper = doTheRenderingForVelocityTemplate(actionWrapper);
            } catch (ResourceNotFoundException e) {
                throw new RuntimeException("Erro grave. Não foi encontrada para a action '" + actionWrapper.getActionName() + "' nenhum velocity template com o nome '" +
                        actionWrapper.getDefaultRendererTemplate() + "' nem nenhuma result class com o nome '" + actionWrapper.getActionName() + "Result'.", e);
            }
        }
        return rendererWrapper;
    }

    /**
     * The anonymous RedirectResult reads the URI and parameters from the wrapper when render runs,
     * not when the renderer is built.
     */
    private ResultRendererWrapper doTheRenderingForRedirect(final ActionWrapper actionWrapper) throws Exception {
        RedirectResultRenderer _renderer = new RedirectResultRenderer(request, response, (Actionable) actionWrapper.getActionInstance(), new RedirectResult() {

            @Override
            public Map<String, String> getParameters() {
                return actionWrapper.getRedirectParameters();
            }

            @Override
            public String getURL() {
                return actionWrapper.getRedirectURI();
            }

            @Override
            public ResultType buildResult(Actionable action) {
                return ResultType.REDIRECT;
            }
        });
        return new ResultRendererWrapper(_renderer, ResultType.REDIRECT);
    }

    /**
     * Handles an action that returned an InvalidRequest by checking three options in order: an
     * invalid-result template, a redirect target with the InvalidRequest kept in the session, and
     * finally an invalid Result class resolved by name.
     */
    private ResultRendererWrapper doTheRenderingForInvalidResult(final ActionWrapper actionWrapper) throws Exception {

        if (!StringUtil.isEmpty(actionWrapper.getInvalidRenderTemplate())) {
            try {
                // The template receives the action, the InvalidRequest and a request wrapper; any
                // failure here, even while filling the context, is rethrown with the template
                // name.
                VelocityRenderer renderer = getNewVelocityRendererInstance(actionWrapper.getInvalidRenderTemplate());

                renderer.addToContext("action", actionWrapper.getActionInstance());
                renderer.addToContext("invalid", actionWrapper.getInvalid());
                renderer.addToContext("request", new HttpRequest(request));

                return new ResultRendererWrapper(renderer);
            } catch (Exception e) {
                throw new RuntimeException("A action '" + actionWrapper.getActionName() + "' retornou um InvalidRequest mas não foi possível construir a página de resultado especificada através de @InvalidResult: " + actionWrapper.getInvalidRenderTemplate(), e);
            }
        }

        if (!StringUtil.isEmpty(actionWrapper.getInvalidWithRedirect())) {
            // The InvalidRequest is stored under a random number from RandomUtil in the 0 to 10000
            // range, and that number becomes parameter m, which doTheRenderingForBody reads on the
            // redirected request; e.g. key 4711 gives a URL ending in "?m=4711".
            int msgId = RandomUtil.randomInt(0, 10000);
            request.getSession().setAttribute(String.valueOf(msgId), actionWrapper.getInvalid());
            // No action instance is passed because InvalidRedirectResult takes its URL from the
            // wrapper and its only parameter from msgId.
            RedirectResultRenderer _renderer = new RedirectResultRenderer(request, response, null, new InvalidRedirectResult(actionWrapper, msgId));
            return new ResultRendererWrapper(_renderer, ResultType.REDIRECT);
        }

        try {
            String resultName = actionWrapper.getInvalidResultClassName();
            Class resultClass = ClassCache.getClass(classLoader, resultName);

            Result resultInstance = (Result) resultClass.newInstance();
            ResultType resultType = resultInstance.buildResult((Actionable) actionWrapper.getActionInstance());

            // For a redirecting invalid Result, m is added to the map its getParameters returns.
            // That method must therefore return the same mutable, non-null map on each call for
            // the key to reach RedirectResultRenderer.
            if (resultType.equals(ResultType.REDIRECT)) {
                int msgId = RandomUtil.randomInt(0, 10000);
                request.getSession().setAttribute(String.valueOf(msgId), actionWrapper.getInvalid());
                ((RedirectResult) resultInstance).getParameters().put("m", msgId + "");
            }

            Object args[] = { request, response, actionWrapper.getActionInstance(), resultInstance };
            Class rendereImpl = resultType.getRenderImpl();

            // The ResultType names both the renderer class and the Result interface its
            // constructor expects. The renderer must declare a public constructor of exactly this
            // shape, as HtmlResultRenderer and RedirectResultRenderer do.
            Constructor<ResultRenderer> rendererConstructor = rendereImpl.getConstructor(HttpServletRequest.class, HttpServletResponse.class, Actionable.class, resultType.getRenderType());

            ResultRenderer rendererInstance = rendererConstructor.newInstance(args);

            return new ResultRendererWrapper(rendererInstance, resultType);
        } catch (ClassNotFoundException classNotFound) {
            throw new RuntimeException("Erro grave. Não foi encontrada para a action '" + actionWrapper.getActionName() + "' nenhum velocity template com o nome '" +
                    actionWrapper.getInvalidRenderTemplate() + "' nem nenhuma result class com o nome '" + actionWrapper.getActionName() + "InvalidResult'.", classNotFound);
        }
    }

    /**
     * Loads and instantiates the Result class by name, so it needs an accessible no-argument
     * constructor. Its buildResult decides the ResultType, which picks the renderer that is built
     * reflectively with the request, response, action and result.
     */
    private ResultRendererWrapper doTheRenderingForResult(ActionWrapper actionWrapper, String resultName) throws Exception {
        Class resultClass = ClassCache.getClass(classLoader, resultName);
        Result resultInstance = (Result) resultClass.newInstance();
        ResultType resultType = resultInstance.buildResult((Actionable) actionWrapper.getActionInstance());

        Object args[] = { request, response, actionWrapper.getActionInstance(), resultInstance };
        Class rendererImpl = resultType.getRenderImpl();
        Constructor<ResultRenderer> rendererConstructor = rendererImpl.getConstructor(HttpServletRequest.class, HttpServletResponse.class, Actionable.class, resultType.getRenderType());
        ResultRenderer rendererInstance = rendererConstructor.newInstance(args);

        return new ResultRendererWrapper(rendererInstance, resultType);
    }

    /**
     * Fallback used when no Result class exists; the default template sees only the action and the
     * request.
     */
    private ResultRendererWrapper doTheRenderingForVelocityTemplate(ActionWrapper actionWrapper) throws IOException, Exception {
        VelocityRenderer renderer = getNewVelocityRendererInstance(actionWrapper.getDefaultRendererTemplate());

        renderer.addToContext("action", actionWrapper.getActionInstance());
        renderer.addToContext("request", new HttpRequest(request));

        return new ResultRendererWrapper(renderer);
    }

    /**
     * Subclasses decide how a template name becomes a renderer; the skeleton, invalid-template and
     * fallback paths all go through here.
     */
    protected abstract VelocityRenderer getNewVelocityRendererInstance(String templateName) throws Exception;

    /**
     * Adapts the two kinds of renderer to the two questions build asks: does it write the response
     * itself, or can it return a string? Velocity renderers and HTML results return a string;
     * redirects and any other result type write directly.
     */
    protected class ResultRendererWrapper {

        private boolean _isRedirect = false;

        private boolean _canRetrieveContent = false;

        private VelocityRenderer _velocityRenderer;

        private ResultRenderer _resultRenderer;

        private ResultType _resultType;

        /**
         * A plain Velocity renderer always yields a string and is never a redirect.
         */
        public ResultRendererWrapper(VelocityRenderer renderer) {
            _velocityRenderer = renderer;
            _canRetrieveContent = true;
        }

        public ResultRendererWrapper(ResultRenderer renderer, ResultType type) {
            _resultRenderer = renderer;
            _resultType = type;
            // Types other than REDIRECT and HTML leave both flags false, so canRenderToResponse
            // returns true.
            if (ResultType.REDIRECT.equals(type))
                _isRedirect = true;
            else if (ResultType.HTML.equals(type)) {
                _canRetrieveContent = true;
            }
        }

        /**
         * True for a Velocity renderer or an HTML result renderer, the two cases that produce
         * string content.
         */
        public boolean isSuitableForTemplateAction() {
            return _velocityRenderer != null || (_resultRenderer != null && ResultType.HTML.equals(_resultType));
        }

        public boolean canRetrieveRendererContent() {
            return _canRetrieveContent;
        }

        /**
         * Each call renders again: for an HTML result it runs render and then reads the stored
         * content, so two calls render twice. Returns null when the wrapper cannot give content.
         */
        public String getRendererContent() throws Exception {
            if (!_canRetrieveContent)
                return null;

            if (_velocityRenderer != null) {
                return _velocityRenderer.render();
            } else if (_resultRenderer != null) {
                ((HtmlResultRenderer) _resultRenderer).render();
                return ((HtmlResultRenderer) _resultRenderer).getContent();
            }

            return null;
        }

        public boolean canRenderToResponse() {
            // Redirects, and every wrapper that cannot give content, write to the response.
            return _isRedirect || !_canRetrieveContent;
        }

        public void renderToResponse() throws Exception {
            if (!canRenderToResponse())
                return;

            // Only reached with a ResultRenderer, since a Velocity-only wrapper always has content
            // and fails the check above.
            _resultRenderer.render();
        }

    }

    /**
     * Redirect used for invalid outcomes that name a redirect target; its only parameter is the
     * session key of the stored InvalidRequest.
     */
    private static class InvalidRedirectResult implements RedirectResult {

        private ActionWrapper _actionWrapper;

        private int _msgId;

        public InvalidRedirectResult(ActionWrapper actionWrapper, int msgId) {
            _actionWrapper = actionWrapper;
            _msgId = msgId;
        }

        @Override
        public String getURL() {
            return _actionWrapper.getInvalidWithRedirect();
        }

        @Override
        public Map<String, String> getParameters() {
            // A new map holding the single entry m is built on each call.
            Map<String, String> parameters = new HashMap<String, String>();

            parameters.put("m", String.valueOf(_msgId));
            return parameters;
        }

        @Override
        public ResultType buildResult(Actionable action) {
            return ResultType.REDIRECT;
        }
    }

}
