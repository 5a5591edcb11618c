<?xml version="1.0" encoding="UTF-8"?>
<moduleSetup>
  <module name="PrombeMedianSpikeFilterModule"/>
  <module name="PrombeBottomModule"/>
  <module name="PrombeBeamSmootherModule"/>
  <module name="PrombePhantomModule">
    <parameters>
      <parameter name="NumBeams">3</parameter>
      <parameter name="IncludeMean">true</parameter>
      <parameter name="IncludeMax">true</parameter>
    </parameters>
  </module>
</moduleSetup>
