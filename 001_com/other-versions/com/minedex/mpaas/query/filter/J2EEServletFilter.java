package com.minedex.mpaas.query.filter;

import com.minedex.mpaas.common.adapter.IMpaasSSOAuthentication;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.security.SecurityGate;
import com.minedex.mpaas.query.util.ContextWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * A Servlet Filter that will integrated into Web Application authenticated
 * context. A Servlet filter is a java servlet class which
 * implemented the javax.servlet.Filter interface
 */
public class J2EEServletFilter implements Filter {

  // the init parameter for filter
  private String userHeaderName;

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    // initialize filter config
    userHeaderName = filterConfig.getInitParameter("userHeaderName");

    // use 'uid' as the default user filed name
    if (userHeaderName == null) {
      userHeaderName = "uid";
    }

  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

    HttpServletRequest request = (HttpServletRequest) servletRequest;
    // all configurations
    MpaasQueryConfig config = ContextWrapper.getMpaasConfig();

    // The gate is built on every request from the current config and the SSO bean in the context.
    IMpaasSSOAuthentication ssoAuthentication = ContextWrapper.getContext().getBean(IMpaasSSOAuthentication.class);
    SecurityGate gate = new SecurityGate(config, ssoAuthentication);

    // OPTIONS requests skip authentication, so cross-domain preflight needs no credentials.
    if ("OPTIONS".equals(request.getMethod())) {
      // let's allow cross domain
      filterChain.doFilter(servletRequest, servletResponse);
      return;
    }

    // use methods middle-ware to authenticate user.
    boolean bAuth = gate.auth(request, !config.useSecurity);

    // there are two situation:
    //  1. security is disable,
    //  2. system uid and uid is not-null
    if (config.useSecurity && !bAuth) {
      // authentication is failed, check whether URI is permitted or not.
      // extract authentication URI
      String uri = request.getRequestURI();

      // check that the request URI is whether allowed or not
      boolean bok = gate.validateURISecurity(uri);

      // A failed login still passes when validateURISecurity allows the URI. Otherwise the
      // response is rejected and the chain stops. With security off, requests always continue.
      if (!bok) {
        // un-authorized request, security is violated
        gate.unAuthorized(servletResponse);
        return;
      }

    }

    // ok let's keep going on
    filterChain.doFilter(servletRequest, servletResponse);

  }

  @Override
  public void destroy() {
    // do nothing in destroy
  }

}
