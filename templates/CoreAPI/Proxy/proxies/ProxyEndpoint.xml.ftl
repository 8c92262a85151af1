<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<ProxyEndpoint name="default">
    <Description>${proxy.description!}</Description>
    <PreFlow name="PreFlow">
        <Request>
<#if policyName??>
            <Step>
                <Name>${policyName}</Name>
            </Step>
</#if>
        </Request>
        <Response/>
    </PreFlow>
    <Flows>
<#list apis as api>
        <Flow name="${api.name}">
            <Description>${api.description!}</Description>
            <Condition>(proxy.pathsuffix MatchesPath "${api.pathSuffix}") and (request.verb = "${api.verb?upper_case}")</Condition>
            <!-- Steps: flowfragments/${api.name}_request.flowfrag, flowfragments/${api.name}_response.flowfrag -->
        </Flow>
</#list>
    </Flows>
    <HTTPProxyConnection>
        <BasePath>${basePath!"/"}</BasePath>
<#list proxy.virtualHostList as virtualHost>
        <VirtualHost>${virtualHost}</VirtualHost>
</#list>
    </HTTPProxyConnection>
<#include "../flowfragments/routerules.flowfrag.ftl">
</ProxyEndpoint>
