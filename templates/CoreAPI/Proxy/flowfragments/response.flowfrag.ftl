<Response>
    <Step>
        <Name>${api.name}_Transform</Name>
    </Step>
<#if api.verb?upper_case == "GET">
    <Step>
        <Name>${api.name}_Cache</Name>
    </Step>
</#if>
</Response>
