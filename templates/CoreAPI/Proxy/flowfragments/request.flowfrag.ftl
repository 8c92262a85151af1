<Request>
    <Step>
        <Name>${api.name}_Route</Name>
    </Step>
<#if api.verb?upper_case == "GET">
    <Step>
        <Name>${api.name}_Cache</Name>
    </Step>
</#if>
</Request>
