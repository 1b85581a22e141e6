// Stand-in for the OM SDK service script (omsdk-v1.js), which no registry here serves.
