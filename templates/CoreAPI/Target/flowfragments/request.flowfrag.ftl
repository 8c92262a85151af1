<Request>
    <Step>
        <Name>${targetName}_${targetServiceName}_${SOAPAction}_SetSOAPAction</Name>
    </Step>
</Request>
