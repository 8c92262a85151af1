<#list proxy.targetEndpointList as target>
    <RouteRule name="${target}">
        <Condition>route.target = "${target}"</Condition>
        <TargetEndpoint>${target}</TargetEndpoint>
    </RouteRule>
</#list>
