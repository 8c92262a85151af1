<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<APIProxy name="${proxy.name}">
    <Description>${proxy.description!}</Description>
    <Policies>
<#if policyName??>
        <Policy>${policyName}</Policy>
</#if>
<#list policies as policy>
        <Policy>${policy}</Policy>
</#list>
    </Policies>
    <ProxyEndpoints>
        <ProxyEndpoint>default</ProxyEndpoint>
    </ProxyEndpoints>
    <Resources>
<#list xslResources as resource>
        <Resource>xsl://${resource}</Resource>
</#list>
<#list jscResources as resource>
        <Resource>jsc://${resource}</Resource>
</#list>
    </Resources>
    <TargetEndpoints>
<#list proxy.targetEndpointList as target>
        <TargetEndpoint>${target}</TargetEndpoint>
</#list>
    </TargetEndpoints>
</APIProxy>
