<?xml version="1.0" encoding="UTF-8"?>
<moduleSetup>
  <module name="PencilModule">
    <parameters>
      <parameter name="Pencil">true</parameter>
      <parameter name="Angles">true</parameter>
    </parameters>
  </module>
</moduleSetup>
